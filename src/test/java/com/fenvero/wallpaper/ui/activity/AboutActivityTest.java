/*
 * Checks that AboutActivity puts "Version 1.0.0" into tv_app_version after setup.
 */
package com.fenvero.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenvero.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionName() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("Version 1.0.0", ((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString());
    }
}

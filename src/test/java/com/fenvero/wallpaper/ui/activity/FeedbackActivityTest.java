/*
 * Checks FeedbackActivity's send button. With an empty field it toasts and starts nothing; with
 * text it starts an intent that wraps an ACTION_SEND carrying the typed text and a subject that
 * includes the version name.
 */
package com.fenvero.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenvero.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendsTheWrittenFeedbackWithAChosenApp() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("Lists load slowly");
        activity.findViewById(R.id.btn_feedback_send).performClick();
        // The started intent is a wrapper whose EXTRA_INTENT extra holds the SEND intent, so the
        // assertions read that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Lists load slowly", send.getStringExtra(Intent.EXTRA_TEXT));
        // The expected subject depends on the version name the test build reports, 1.0.0 here.
        assertEquals("Wallpaper 1.0.0 feedback", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

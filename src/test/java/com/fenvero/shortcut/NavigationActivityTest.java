/*
 * Feeds NavigationActivity the intent a shortcut icon carries and checks what it starts. The
 * intent holds a target (a package, a system action or a URI), an optional activity name, and an
 * app name. A valid target starts a component, a selector carrying the action, or ACTION_VIEW on
 * the URI. A failed target starts nothing, and a missing app shows a toast. tap also asserts that
 * the activity is finishing right after create in every case.
 */
package com.fenvero.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps an icon whose target is this; returns what it started. */
    private Intent tap(String target, String activityName) {
        // The extras use NavigationActivity's own keys. The app name is always "Icon" because no
        // test checks it.
        Intent intent = new Intent(app, NavigationActivity.class)
                .putExtra(NavigationActivity.PACKAGE_NAME_EXTRA, target)
                .putExtra(NavigationActivity.ACTIVITY_NAME_EXTRA, activityName)
                .putExtra(NavigationActivity.APP_NAME_EXTRA, "Icon");
        // Only create runs, since the activity is expected to finish from there.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        // Returns null when the activity started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensInstalledAppByPackageAndActivity() {
        ActivityInfo main = new ActivityInfo();
        main.packageName = "com.example.notes";
        main.name = "com.example.notes.MainActivity";
        // Exported, and installed below, so the package manager can resolve the component.
        main.exported = true;
        PackageInfo notes = new PackageInfo();
        notes.packageName = main.packageName;
        notes.activities = new ActivityInfo[]{main};
        shadowOf(app.getPackageManager()).installPackage(notes);

        Intent started = tap("com.example.notes", "com.example.notes.MainActivity");
        assertEquals("com.example.notes.MainActivity", started.getComponent().getClassName());
    }

    @Test
    public void opensSystemIntent() {
        Intent started = tap("android.settings.WIFI_SETTINGS", null);
        // The system action is carried on the intent's selector, not on its own action.
        assertEquals("android.settings.WIFI_SETTINGS", started.getSelector().getAction());
    }

    @Test
    public void opensUri() {
        Intent started = tap("https://example.com/page", null);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/page", started.getDataString());
    }

    @Test
    public void uriWithPercentThatFailsStillFinishes() {
        // checkActivities(true) makes starting an activity that nothing resolves throw. tap still
        // requires the activity to finish, and null shows that nothing was started.
        shadowOf(app).checkActivities(true);
        assertNull(tap("https://example.com/s?q=%E5%A3%81%E7%BA%B8", null));
    }

    @Test
    public void missingAppShowsToast() {
        // The package is not installed and no activity name is given.
        assertNull(tap("com.example.missing", null));
        assertEquals(app.getString(R.string.apps_not_installed), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Logs each activity lifecycle event through WallpaperLogger with the activity's class name, and
 * detaches itself when the activity it was built with is destroyed. Events from every activity it
 * is registered for are logged, not only from that one, and after detaching it holds no reference
 * to the activity.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import wallpaper.logging.WallpaperLogger;

public class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
    /**
     * This is the activity whose destruction triggers unregistering; it is cleared afterwards.
     */
    private Activity activity;
    private final String defaultTag = ActivityLifecycleLogger.class.getSimpleName();
    private final String tag;

    public ActivityLifecycleLogger(String tag, Activity activity) {
        // A null or empty tag falls back to the class's simple name.
        this.tag = TextUtils.isEmpty(tag) ? this.defaultTag : tag;
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        WallpaperLogger.debug(this.tag, "onActivityCreated: activity = " + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Unlike the other events, this message is logged under the class's simple name instead of
        // the configured tag.
        WallpaperLogger.debug(this.defaultTag, "onActivityDestroyed: activity = " + activity.getClass().getName());
        if (Objects.nonNull(this.activity)) {
            // The match is by identity, so destroying any other activity leaves the listener
            // registered.
            if (this.activity == activity) {
                // From Android Q the callback is removed from the activity itself; before that it
                // is removed from the application.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    this.activity.unregisterActivityLifecycleCallbacks(this);
                } else {
                    this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
                // Clearing the field lets the destroyed activity be garbage-collected and makes a
                // repeated destroy event a no-op.
                this.activity = null;
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        WallpaperLogger.debug(this.tag, "onActivityPaused: activity = " + activity.getClass().getName());
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        WallpaperLogger.debug(this.tag, "onActivityPreCreated: activity = " + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        WallpaperLogger.debug(this.tag, "onActivityResumed: activity = " + activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        WallpaperLogger.debug(this.tag, "onActivitySaveInstanceState: activity = " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        WallpaperLogger.debug(this.tag, "onActivityStarted: activity = " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        WallpaperLogger.debug(this.tag, "onActivityStopped: activity = " + activity.getClass().getName());
    }
}

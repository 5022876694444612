package app.core.util.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * The activity at the top of the running tasks.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Its class name, or null. The system lists other apps' tasks only where AccessUtils allows. */
    public static String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        ComponentName top = tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
        return top == null ? null : top.getClassName();
    }
}

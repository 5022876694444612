package base.core.push.notify;

import android.content.Context;
import android.content.Intent;

import com.fenvero.shortcut.NoticeService;

import base.core.utils.store.NotificationSettings;
import core.app.util.ServiceUtils;

/**
 * The app's own notification: the keep-alive NoticeService runs while the user has the
 * notification bar turned on.
 */
public final class PushManager {

    private PushManager() {
    }

    /** Starts NoticeService when the notification bar setting is on, stops it when off. */
    public static void updateNotification(Context context) {
        if (NotificationSettings.isNotificationBarEnabled(context)) {
            ServiceUtils.startService(context, NoticeService.class);
        } else {
            context.stopService(new Intent(context, NoticeService.class));
        }
    }
}

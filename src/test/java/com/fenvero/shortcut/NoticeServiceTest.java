/*
 * Shows that PushManager.updateNotification follows the stored notification-bar setting. It starts
 * NoticeService with a foreground notification when the setting is on, and stops the service when
 * it is off. The test captures the start intent, builds the service from it, runs onStartCommand,
 * and reads the title of the last foreground notification.
 */
package com.fenvero.shortcut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import base.core.push.notify.PushManager;
import base.core.utils.store.NotificationSettings;

/** The keep-alive notification that the notification bar setting turns on and off. */
@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {

    @Test
    public void settingOnStartsTheKeepAliveNotificationAndOffStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationSettings.setNotificationBarEnabled(app, true);
        PushManager.updateNotification(app);

        // Robolectric records the start instead of running the service, so the service is built
        // below from the captured intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NoticeService.class.getName(), started.getComponent().getClassName());
        ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class, started).create();
        // START_STICKY tells the system to recreate the service if its process is killed.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(started, 0, 1));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.mine_mine_notification_bar), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        NotificationSettings.setNotificationBarEnabled(app, false);
        // The same call with the setting off now stops the service.
        PushManager.updateNotification(app);
        assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}

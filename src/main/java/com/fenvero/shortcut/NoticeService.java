/*
 * Runs as a sticky foreground service that keeps a notification, and the way it goes to the
 * foreground depends on the API level. Below API 18 it uses a bare Notification. From API 18 to 25
 * it also starts InnerService, which enters the foreground with the same id and then stops itself.
 * From API 26 it creates a low-importance channel and builds a titled notification through
 * reflection.
 */
package com.fenvero.shortcut;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import wallpaper.logging.WallpaperLogger;
import app.config2.info.AppInfo;
import app.core.util.ResourceUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NoticeService extends Service {
  /**
   * Shared with InnerService, so both services post under the same notification id.
   */
  private static final int NOTIFICATION_ID = -2020;
  private static final String TAG = NoticeService.class.getSimpleName();

  /**
   * 通过notification，将当前service显示成一个持久的通知
   */
  @SuppressWarnings("unchecked")
  @RequiresApi(api = Build.VERSION_CODES.O)
  private Notification createForegroundNotification() {
    String packageName = getPackageName();
    String name = AppInfo.getAppName(getApplicationContext());
    NotificationChannel chan = new NotificationChannel(packageName, name, NotificationManager.IMPORTANCE_LOW);
    chan.setDescription("");
    chan.enableLights(false);
    // 设置显示角标
    chan.setShowBadge(true);
    //设置是否应在锁定屏幕上显示此频道的通知
    chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
    // 设置是否应振动
    chan.enableVibration(false);
    // 设置振动模式
    chan.setVibrationPattern(new long[]{0});
    chan.setSound(null, null);
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification is built even if the channel could not be created.
    if (manager != null) {
      manager.createNotificationChannel(chan);
    }
    Notification notification = null;
    //noinspection ConstantConditions
    String notification_builder_name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "android.app.Notification$Builder" : "androidx.core.app.NotificationCompat$Builder";
    try {
      Class<?> builder_class = Class.forName(notification_builder_name);
      Constructor constructor = builder_class.getConstructor(Context.class, String.class);
      Method setContentTitle = builder_class.getMethod("setContentTitle", CharSequence.class);
      Method setContentText = builder_class.getMethod("setContentText", CharSequence.class);
      Method setSmallIcon = builder_class.getMethod("setSmallIcon", int.class);
      Method build = builder_class.getMethod("build");
      //noinspection unchecked
      Object builder = constructor.newInstance(this, packageName);

      setContentTitle.invoke(builder, getResources().getText(R.string.mine_mine_notification_bar));
      setContentText.invoke(builder, getResources().getText(R.string.mine_avoid_software_being_closed));
      // The icon is looked up by name as mipmap ic_launcher.
      setSmallIcon.invoke(builder, ResourceUtils.getResId(getApplicationContext(), "mipmap", "ic_launcher"));

      notification = (Notification) build.invoke(builder);
    } catch (Exception e) {
      WallpaperLogger.error(TAG, e.getMessage());
    }
    return notification;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  @SuppressLint("ObsoleteSdkInt")
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      startForeground(NOTIFICATION_ID, new Notification());
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      startService(new Intent(this, InnerService.class));
      startForeground(NOTIFICATION_ID, new Notification());
    } else {
      startForeground(NOTIFICATION_ID, createForegroundNotification());
    }
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }


  /**
   * this service is used for android version < 8.0
   */
  public static class InnerService extends Service {
    @Override
    public void onCreate() {
      super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      startForeground(NOTIFICATION_ID, new Notification());
      stopSelf();
      return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
      return null;
    }
  }
}

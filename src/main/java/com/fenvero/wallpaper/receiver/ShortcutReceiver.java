/*
 * Turns the app's shortcut-created broadcast into a ShortcutCreatedEvent on EventBus; other
 * actions, and broadcasts without a non-empty "app_name" extra, are ignored.
 */
package com.fenvero.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util.base.event.ShortcutCreatedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建快捷方式广播接收者
 */
public class ShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_create_app_shortcut".equals(action)) {
            if (TextUtils.isEmpty(intent.getStringExtra("app_name"))) return;
            EventBus.getDefault().post(new ShortcutCreatedEvent());
        }
    }
}

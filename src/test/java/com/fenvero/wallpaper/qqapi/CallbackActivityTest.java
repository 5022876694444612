/*
 * Checks that CallbackActivity, opened by the wallet's return URI, posts one PayEvent on EventBus
 * and finishes. Opened without that intent, it posts nothing and stays open. Each test registers
 * this class as a subscriber, and tearDown unregisters it, so later tests do not receive its
 * events.
 */
package com.fenvero.wallpaper.qqapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.module.event.PayEvent;

@RunWith(RobolectricTestRunner.class)
public class CallbackActivityTest {

    private final List<PayEvent> events = new ArrayList<>();

    /**
     * EventBus's default thread mode delivers on the posting thread, so the event is in the list
     * as soon as setup returns.
     */
    @Subscribe
    public void onPay(PayEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void walletReturnIsRelayedAsUnpaidAndCloses() {
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();
        // The wallet calls back through the manifest's qwallet<QQ_APPID> scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet101732831://pay?result=1"))
                .setPackage(app.getPackageName());
        // resolveActivity, limited to this package, shows that the manifest filter sends the
        // scheme to CallbackActivity.
        assertEquals(CallbackActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        CallbackActivity activity = Robolectric.buildActivity(CallbackActivity.class, intent).setup().get();

        assertEquals(1, events.size());
        // The relayed event has type 2009 and code -1, even though the URI carries result=1.
        assertEquals(2009, events.get(0).getType());
        assertEquals(-1, events.get(0).getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherIntentIsNoWalletReturn() {
        EventBus.getDefault().register(this);
        // No intent data is given, so nothing from the wallet arrives.
        CallbackActivity activity = Robolectric.buildActivity(CallbackActivity.class).setup().get();

        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
    }
}

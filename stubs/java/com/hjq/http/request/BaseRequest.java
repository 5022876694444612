// Stand-in for EasyHttp's request base (com.hjq.http.request): ties a request to its lifecycle
// owner (calls tagged with it, cancelled on ON_DESTROY) and hands results to the main thread.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;

public abstract class BaseRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Owners already observed, so each gets one destroy observer. Touched on the main thread. */
    private static final Set<LifecycleOwner> OBSERVED = Collections.newSetFromMap(new WeakHashMap<>());

    final LifecycleOwner mOwner;

    BaseRequest(LifecycleOwner owner) {
        mOwner = owner;
        onMain(() -> {
            if (OBSERVED.add(owner)) {
                owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            source.getLifecycle().removeObserver(this);
                            OBSERVED.remove(source);
                            EasyHttp.cancel(source);
                        }
                    }
                });
            }
        });
    }

    OkHttpClient client() {
        return EasyConfig.getInstance().getClient();
    }

    /**
     * Runs the action on the main thread, and only while the owner is not destroyed: a removed
     * fragment's lifecycle starts over, so an owner whose destroy was seen is no longer observed.
     */
    void deliver(Runnable action) {
        onMain(() -> {
            if (OBSERVED.contains(mOwner) && mOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                action.run();
            }
        });
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}

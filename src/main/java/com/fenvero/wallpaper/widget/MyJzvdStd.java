package com.fenvero.wallpaper.widget;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * The app's video player: JzvdStd that reports its states to one listener and plays at a chosen
 * speed once the player runs. JzvdStd keeps the screen on through the window of the Activity
 * behind its context; the chat skin's overlay, inflated from a service, has none, so there the
 * player does the same work and keeps the screen on through its own view.
 */
public class MyJzvdStd extends JzvdStd {

    public interface StateListener {
        void onStartVideo();

        void onStatePlaying();

        void onError(int what, int extra);

        void onStateAutoComplete();
    }

    private StateListener stateListener;
    private float speed = 1f;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /** Applied each time the player starts playing. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Whether an Activity stands behind the context, whose window JzvdStd keeps on. */
    private boolean hasActivity() {
        return JZUtils.scanForActivity(getContext()) != null;
    }

    @Override
    public void startVideo() {
        if (hasActivity()) {
            super.startVideo();
        } else {
            setCurrentJzvd(this);
            try {
                mediaInterface = (JZMediaInterface) mediaInterfaceClass.getConstructor(Jzvd.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
            addTextureView();
            setKeepScreenOn(true);
            onStatePreparing();
            registerWifiListener(getApplicationContext());
        }
        if (stateListener != null) stateListener.onStartVideo();
    }

    @Override
    public void reset() {
        if (hasActivity()) {
            super.reset();
            return;
        }
        if (state == STATE_PLAYING || state == STATE_PAUSE) {
            JZUtils.saveProgress(getContext(), jzDataSource.getCurrentUrl(), getCurrentPositionWhenPlaying());
        }
        cancelProgressTimer();
        dismissBrightnessDialog();
        dismissProgressDialog();
        dismissVolumeDialog();
        onStateNormal();
        textureViewContainer.removeAllViews();
        ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(onAudioFocusChangeListener);
        setKeepScreenOn(false);
        if (mediaInterface != null) mediaInterface.release();
        cancelDismissControlViewTimer();
        unregisterWifiListener(getApplicationContext());
    }

    /** The overlay never goes full screen, so a completion has no screen to leave. */
    @Override
    public void onCompletion() {
        if (hasActivity()) {
            super.onCompletion();
            return;
        }
        cancelProgressTimer();
        dismissBrightnessDialog();
        dismissProgressDialog();
        dismissVolumeDialog();
        onStateAutoComplete();
        mediaInterface.release();
        setKeepScreenOn(false);
        JZUtils.saveProgress(getContext(), jzDataSource.getCurrentUrl(), 0);
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (mediaInterface != null && speed != 1f) mediaInterface.setSpeed(speed);
        if (stateListener != null) stateListener.onStatePlaying();
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (stateListener != null) stateListener.onError(what, extra);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (stateListener != null) stateListener.onStateAutoComplete();
    }
}

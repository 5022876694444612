package com.fenvero.wallpaper.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The app's video player: JzvdStd that reports its states to one listener and plays at a chosen
 * speed once the player runs.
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

    @Override
    public void startVideo() {
        super.startVideo();
        if (stateListener != null) stateListener.onStartVideo();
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

// Stand-in for EasyFloat's OnFloatCallbacks (com.lzf.easyfloat.interfaces): a float window's events.
package com.lzf.easyfloat.interfaces;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface OnFloatCallbacks {
    void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view);

    void show(@NonNull View view);

    void hide(@NonNull View view);

    void dismiss();

    void touchEvent(@NonNull View view, @NonNull MotionEvent event);

    void drag(@NonNull View view, @NonNull MotionEvent event);

    void dragEnd(@NonNull View view);
}

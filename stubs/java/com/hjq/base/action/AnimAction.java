package com.hjq.base.action;

import com.fenvero.wallpaper.R;

/**
 * Stand-in for the AndroidProject base library's AnimAction (com.hjq.base.action): the window
 * animation styles that a dialog can take.
 */
public interface AnimAction {

    /** Slides in from and out to the bottom. */
    int ANIM_BOTTOM = R.style.BottomAnimStyle;

    /** Grows in from and shrinks out to the middle. */
    int ANIM_SCALE = R.style.ScaleAnimStyle;
}

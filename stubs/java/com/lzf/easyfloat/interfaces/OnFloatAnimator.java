// Stand-in for EasyFloat's OnFloatAnimator (com.lzf.easyfloat.interfaces): the animations a float
// window plays when it appears and before it goes (null for none).
package com.lzf.easyfloat.interfaces;

import android.animation.Animator;
import android.view.View;

public interface OnFloatAnimator {
    Animator enterAnim(View view);

    Animator exitAnim(View view);
}

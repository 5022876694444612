// Stand-in for EasyFloat's OnDisplayHeight (com.lzf.easyfloat.interfaces): the height that a
// full-height float window adds to the screen height to reach under the system bars.
package com.lzf.easyfloat.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

public interface OnDisplayHeight {
    int getDisplayRealHeight(@NonNull Context context);
}

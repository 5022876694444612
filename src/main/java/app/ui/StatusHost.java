package app.ui;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.widget.StatusLayout;

/**
 * A screen whose content sits in a StatusLayout: the content alone, a load error that retries when
 * tapped, or a text saying there is nothing to show.
 */
public interface StatusHost {

    StatusLayout getStatusLayout();

    /** Shows the content: any message over it goes away. */
    default void hideStatus() {
        getStatusLayout().hide();
    }

    /** Shows the load error; a tap on it runs the listener. */
    default void setRetryListener(View.OnClickListener listener) {
        StatusLayout layout = getStatusLayout();
        layout.show(layout.getContext().getString(R.string.status_layout_error), Color.GRAY, listener);
    }

    default void showEmptyText(@StringRes int id, @ColorInt int color) {
        StatusLayout layout = getStatusLayout();
        layout.show(layout.getContext().getString(id), color, null);
    }
}

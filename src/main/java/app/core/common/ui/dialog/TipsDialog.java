/*
 * The builder binds the icon and message views once in its constructor. show() then posts a
 * dismiss to the main looper, so every shown tip closes on its own after DURATION.
 */
package app.core.common.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;

/**
 * An icon over a short message, with no buttons: it closes by itself a moment after it shows.
 */
public final class TipsDialog {

    /**
     * Delay in milliseconds between show and dismiss, that is, two seconds.
     */
    private static final long DURATION = 2000;

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final ImageView iconView;
        private final TextView messageView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.tips_dialog);
            iconView = findViewById(R.id.iv_tips_icon);
            messageView = findViewById(R.id.tv_tips_message);
        }

        public Builder setIcon(@DrawableRes int id) {
            iconView.setImageResource(id);
            return this;
        }

        public Builder setMessage(@StringRes int id) {
            messageView.setText(id);
            return this;
        }

        @Override
        public void show() {
            super.show();
            // The countdown starts after super.show(). A new Handler is used for each show, so
            // each call schedules its own dismiss.
            new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, DURATION);
        }
    }
}

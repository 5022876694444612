/*
 * Inflates the loading layout once, in the builder, and keeps a reference to its text view so
 * setMessage can change the line at any time, whether before or after show.
 */
package app.common.module.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;

/**
 * A spinner with a line of text, such as a download's progress.
 */
public final class LoadingDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView messageView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.loading_dialog);
            // This lookup must follow setContentView; otherwise the view would not be found.
            messageView = findViewById(R.id.tv_loading_message);
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }
    }
}

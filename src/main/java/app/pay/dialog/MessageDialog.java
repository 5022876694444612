/*
 * Builds the message dialog once in the Builder's constructor: it inflates the layout, keeps its
 * five views and routes both button taps to onClick. Chained setters fill texts and styles before
 * the dialog is shown, while autoDismiss and listener hold the only state onClick reads. On a tap,
 * onClick closes first when autoDismiss is on, then picks the callback by which button was hit.
 * With auto-dismiss off, the dialog stays open after either button and closing it is left to the
 * listener.
 */
package app.pay.dialog;

import android.content.Context;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;

/**
 * A title, a message, an optional check box and cancel / confirm buttons. A button press closes
 * the dialog first (unless auto-dismiss is off) and then tells the listener.
 */
public final class MessageDialog {

    public interface OnListener {

        /**
         * Must be implemented; onCancel defaults to nothing, so callers that only care about
         * confirm write one method.
         */
        void onConfirm(BaseDialog dialog);

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView titleView;
        private final TextView messageView;
        private final CheckBox checkBox;
        private final TextView cancelView;
        private final TextView confirmView;

        /**
         * True by default; false keeps the dialog open after a press.
         */
        private boolean autoDismiss = true;
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.message_dialog);
            setAnimStyle(AnimAction.ANIM_SCALE);
            titleView = findViewById(R.id.tv_message_title);
            messageView = findViewById(R.id.tv_message_message);
            checkBox = findViewById(R.id.cb_message_check);
            cancelView = findViewById(R.id.tv_message_cancel);
            confirmView = findViewById(R.id.tv_message_confirm);
            // Only the two buttons are registered; the check box is not, so its changes go only to
            // the listener given to setCheckBox.
            setOnClickListener(cancelView, confirmView);
        }

        public Builder setTitle(@StringRes int id) {
            titleView.setText(id);
            return this;
        }

        public Builder setMessage(@StringRes int id) {
            // Resolves the text here and goes through the CharSequence overload, so both share one
            // path.
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        public Builder setConfirm(@StringRes int id) {
            confirmView.setText(id);
            return this;
        }

        public Builder setCancel(@StringRes int id) {
            cancelView.setText(id);
            return this;
        }

        /** Shows the check box (View.VISIBLE) or not, and who hears it change. */
        public Builder setCheckBox(int visibility, CompoundButton.OnCheckedChangeListener listener) {
            checkBox.setVisibility(visibility);
            // A null listener stops further change callbacks.
            checkBox.setOnCheckedChangeListener(listener);
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTextColor(@IdRes int id, @ColorInt int color) {
            ((TextView) findViewById(id)).setTextColor(color);
            return this;
        }

        public Builder setViewGravity(@IdRes int id, int gravity) {
            ((TextView) findViewById(id)).setGravity(gravity);
            return this;
        }

        public Builder setViewMovementMethod(@IdRes int id, MovementMethod method) {
            ((TextView) findViewById(id)).setMovementMethod(method);
            return this;
        }

        public Builder setViewVisibility(@IdRes int id, int visibility) {
            findViewById(id).setVisibility(visibility);
            return this;
        }

        @Override
        public void onClick(View view) {
            if (autoDismiss) {
                // Dismissal comes before the callback, so the listener gets a dialog that is
                // already closing.
                dismiss();
            }
            // Without a listener, a press only closes the dialog, or does nothing when
            // auto-dismiss is off.
            if (listener == null) {
                return;
            }
            // Compared by identity with the two registered buttons; any other view falls through
            // without a callback.
            if (view == confirmView) {
                listener.onConfirm(getDialog());
            } else if (view == cancelView) {
                listener.onCancel(getDialog());
            }
        }
    }
}

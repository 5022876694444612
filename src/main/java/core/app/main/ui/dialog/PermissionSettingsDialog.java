/*
 * Builds the skin permission dialog on BaseDialog.Builder. The constructor registers three
 * switches, a save button and a cancel view. onClick hands each switch tap and save to the
 * Listener without dismissing, so the caller opens settings screens, refreshes the switches with
 * setSwitchChecked, and decides when to close. Only cancel dismisses on its own.
 */
package core.app.main.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SubmitButton;
import com.hjq.widget.view.SwitchButton;

/**
 * The three permissions that the chat skin needs, each with a switch that shows whether it is
 * granted and opens its settings screen when tapped, and a button to go on once all are.
 */
public final class PermissionSettingsDialog {

    public interface Listener {
        void onNotificationSettings(BaseDialog dialog);

        void onWindowSettings(BaseDialog dialog);

        void onUsageAccessSettings(BaseDialog dialog);

        void onConfirm(BaseDialog dialog, SubmitButton btnSave);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final SubmitButton saveView;
        private final View cancelView;
        private Listener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.permission_settings_dialog);
            saveView = findViewById(R.id.btn_permission_save);
            cancelView = findViewById(R.id.tv_permission_cancel);
            // These five views are the only ones whose taps reach onClick.
            setOnClickListener(findViewById(R.id.sb_notification_switch), findViewById(R.id.sb_window_switch),
                    findViewById(R.id.sb_usage_switch), saveView, cancelView);
        }

        /**
         * The id must be one of the three switch ids, since the found view is cast to
         * SwitchButton.
         */
        public Builder setSwitchChecked(@IdRes int id, boolean checked) {
            ((SwitchButton) findViewById(id)).setChecked(checked);
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Cancel dismisses whether or not a listener is set.
            if (view == cancelView) {
                dismiss();
            } else if (listener == null) {
                // With no listener, taps other than cancel do nothing and the dialog stays open.
                return;
            } else if (view == saveView) {
                // Save does not dismiss: the listener gets the button and closes the dialog itself
                // once it is done.
                listener.onConfirm(getDialog(), saveView);
            } else if (view.getId() == R.id.sb_notification_switch) {
                // Switch taps leave the dialog open, so the switch can be re-checked with
                // setSwitchChecked when the user returns.
                listener.onNotificationSettings(getDialog());
            } else if (view.getId() == R.id.sb_window_switch) {
                listener.onWindowSettings(getDialog());
            } else {
                // The usage switch is the only registered view left at this point.
                listener.onUsageAccessSettings(getDialog());
            }
        }
    }
}

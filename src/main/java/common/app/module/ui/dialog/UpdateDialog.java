/*
 * Builds the update dialog on BaseDialog.Builder from an UpdateInfo's fields. setForce both hides
 * the close button and turns off cancelling. onClick then uses the same flag to decide whether a
 * tap dismisses before opening the URL given to setUrl.
 */
package common.app.module.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;

import app.lib.toast.ToastUtils;

/**
 * A newer version: its name and release notes, "update" opening its download page and "later".
 * A forced update has no "later", cannot be cancelled and stays open after "update".
 */
public final class UpdateDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView nameView;
        private final TextView messageView;
        private final TextView updateView;
        private final TextView closeView;
        private String url;
        /**
         * Read by onClick to keep a forced dialog open after "update"; set only through setForce,
         * which also updates the view.
         */
        private boolean force;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.update_dialog);
            setAnimStyle(AnimAction.ANIM_SCALE);
            nameView = findViewById(R.id.tv_update_name);
            messageView = findViewById(R.id.tv_update_message);
            updateView = findViewById(R.id.tv_update_update);
            closeView = findViewById(R.id.tv_update_close);
            // Only update and close are registered, so onClick sees no other view.
            setOnClickListener(updateView, closeView);
        }

        public Builder setVersion(String version) {
            // The version fills the update_version string resource rather than being shown bare.
            nameView.setText(getContext().getString(R.string.update_version, version));
            return this;
        }

        public Builder setMessage(CharSequence message) {
            messageView.setText(message);
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            closeView.setVisibility(force ? View.GONE : View.VISIBLE);
            // Returns the builder from setCancelable so a chain of setters continues.
            return setCancelable(!force);
        }

        @Override
        public void onClick(View view) {
            // Unforced, any tap dismisses; forced, only close would, but it is hidden, so a forced
            // dialog stays open after "update" and can be tapped again.
            if (!force || view == closeView) {
                dismiss();
            }
            // The close button stops here, having dismissed the dialog.
            if (view != updateView) {
                return;
            }
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                ToastUtils.show(R.string.update_no_store);
            }
        }
    }
}

/*
 * Builds the share dialog on BaseDialog.Builder. The constructor finds the four platform views and
 * the cancel view, registers them, and starts a ShareParams holding the app's share URL. setTitle,
 * setContent and setLogo fill in the same params that a platform tap later hands to ShareSdk with
 * the listener. setImage only changes what the dialog shows.
 */
package core.app.main.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;

import app.config2.info.AppInfo;
import app.core.social.SharePlatform;
import app.core.social.ShareSdk;
import app.core.social.ShareTypes;

/**
 * Shares the app: a picture with the app's name and description above the four platforms; a
 * platform tap sends the name, description, logo and the app's link there.
 */
public final class ShareAppDialog {

    /**
     * The order must match platformViews: index i maps the i-th view to its platform, so the third
     * view shares to QQ.
     */
    private static final SharePlatform[] PLATFORMS = {SharePlatform.WECHAT, SharePlatform.CIRCLE,
            SharePlatform.QQ, SharePlatform.QZONE};

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final ImageView imageView;
        private final TextView titleView;
        private final TextView contentView;
        private final View[] platformViews;
        /**
         * Collects the share's URL, title, content and logo across the setters and is sent as a
         * whole on a platform tap.
         */
        private final ShareTypes.ShareParams params;
        private ShareTypes.ShareCallback listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.share_app_dialog);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);
            imageView = findViewById(R.id.iv_share_image);
            titleView = findViewById(R.id.tv_share_title);
            contentView = findViewById(R.id.tv_share_content);
            platformViews = new View[]{findViewById(R.id.tv_share_wechat), findViewById(R.id.tv_share_moment),
                    findViewById(R.id.tv_share_qq), findViewById(R.id.tv_share_qzone)};
            // The four platform views reach onClick through this varargs registration.
            setOnClickListener(platformViews);
            // Cancel is registered too: onClick dismisses and finds no platform match, so nothing
            // is shared.
            setOnClickListener(findViewById(R.id.tv_share_cancel));
            params = new ShareTypes.ShareParams(context);
            // The link is fixed at construction; no setter changes it.
            params.setUrl(AppInfo.getShareUrl());
        }

        public Builder setTitle(String title) {
            titleView.setText(title);
            // The title is both shown and sent, so the dialog matches what is shared.
            params.setTitle(title);
            return this;
        }

        public Builder setContent(String content) {
            contentView.setText(content);
            params.setContent(content);
            return this;
        }

        public Builder setImage(Bitmap bitmap) {
            // The picture is only displayed; the share carries the logo from setLogo instead.
            imageView.setImageBitmap(bitmap);
            return this;
        }

        /** The logo sent with the share. */
        public Builder setLogo(@DrawableRes int logo) {
            params.setIconRes(logo);
            return this;
        }

        public Builder setListener(ShareTypes.ShareCallback listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Every tap closes the dialog before any share starts.
            dismiss();
            for (int i = 0; i < platformViews.length; i++) {
                // Without a listener, a platform tap only closes the dialog.
                if (view == platformViews[i] && listener != null) {
                    // The builder's activity is what ShareSdk receives to start the platform
                    // share.
                    ShareSdk.share(getActivity(), PLATFORMS[i], params, listener);
                }
            }
        }
    }
}

/*
 * Builds a dialog from an unlock-function layout that offers a reward video entry, four share
 * targets and a cancel button; the share container is hidden when the dialog is built. A click
 * first dismisses the dialog if dismissOnClick is set. Then, only when a listener exists, it
 * builds share parameters from the app name, description, launcher icon and share URL. For a share
 * target it starts a ShareSdk share with the shared callback and then tells the listener. The
 * callback shows toasts for errors and cancels, and on QQ success alone it also shows a toast and
 * logs an analytics event.
 */
package app.pay.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.core.common.event.Analytics;
import app.config2.click.SingleClick;
import app.config2.info.AppInfo;
import app.core.social.SharePlatform;
import app.core.social.ShareSdk;
import app.core.social.ShareTypes.ShareCallback;
import app.core.social.ShareTypes.ShareParams;

import com.hjq.base.BaseDialog;
import com.fenvero.shortcut.R;

public final class ShareDialog {

    public interface ShareListener {

        void onRewardVideo(BaseDialog dialog);

        void onWechat(BaseDialog dialog);

        void onMoment(BaseDialog dialog);

        void onQq(BaseDialog dialog);

        void onQzone(BaseDialog dialog);

        default void onCancel(BaseDialog dialog) {}
    }

    public static final class ShareDialogBuilder
            extends BaseDialog.Builder<ShareDialogBuilder> {

        /**
         * Used only to hide the share layout; it is not one of the clickable views.
         */
        private final View shareView;

        public ShareDialogBuilder(Context context) {
            super(context);

            // The layout is set before the lookups below, which assign the final fields declared
            // at the end of the class.
            setContentView(com.fenvero.wallpaper.R.layout.unlock_function_dialog);

            titleView = findViewById(com.fenvero.wallpaper.R.id.tv_menu_title);
            rewardVideoView = findViewById(com.fenvero.wallpaper.R.id.ll_menu_reward_video);
            shareView = findViewById(com.fenvero.wallpaper.R.id.ll_menu_share);
            wechatView = findViewById(com.fenvero.wallpaper.R.id.iv_menu_wechat);
            momentView = findViewById(com.fenvero.wallpaper.R.id.iv_menu_moment);
            qqView = findViewById(com.fenvero.wallpaper.R.id.iv_menu_qq);
            qzoneView = findViewById(com.fenvero.wallpaper.R.id.iv_menu_qzone);
            cancelView = findViewById(com.fenvero.wallpaper.R.id.tv_menu_cancel);

            // 隐藏分享布局
            shareView.setVisibility(View.GONE);

            // Six views are clickable; titleView and shareView are not registered.
            setOnClickListener(rewardVideoView, wechatView, momentView, qqView, qzoneView, cancelView);
        }

        public ShareDialogBuilder setTitleRes(@StringRes int id) {
            return setTitleText(getString(id));

        }

        /**
         * Unlike the duration dialog, empty or null text does not hide the title here.
         */
        public ShareDialogBuilder setTitleText(CharSequence text) {
            titleView.setText(text);
            return this;
        }

        public ShareDialogBuilder setCancelRes(@StringRes int id) {
            return setCancelText(getString(id));
        }

        public ShareDialogBuilder setCancelText(CharSequence text) {
            cancelView.setText(text);
            return this;
        }


        /**
         * When false, clicks keep the dialog open and the listener is still notified.
         */
        public ShareDialogBuilder setDismissOnClick(boolean dismiss) {
            dismissOnClick = dismiss;
            return this;
        }

        public ShareDialogBuilder setListener(ShareListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * CENTER or CENTER_VERTICAL clears the cancel text and switches to the scale animation
         * before delegating; any other gravity only delegates.
         */
        @Override
        public ShareDialogBuilder setGravity(int gravity) {
            // 居中显示时清空取消按钮文字，并更换动画样式
            if (gravity == Gravity.CENTER ||
                    gravity == Gravity.CENTER_VERTICAL) {
                setCancelText(null);
                setAnimStyle(com.hjq.base.action.AnimAction.ANIM_SCALE);
            }
            return super.setGravity(gravity);
        }

        @SingleClick // 加上这个注解，过滤快速重复点击事件
        @Override
        public void onClick(View v) {

            // Dismissal comes before the listener check, so the dialog closes even when no
            // listener is set.
            if (dismissOnClick) {
                dismiss();
            }

            // Without a listener, no share is started for any button.
            if (listener == null) {
                return;
            }

            // The parameters are built on every click, including reward video and cancel, which do
            // not use them.
            ShareParams shareParams = new ShareParams(getContext());
            shareParams.setTitle(getString(com.fenvero.wallpaper.R.string.app_name));
            shareParams.setContent(getString(com.fenvero.wallpaper.R.string.share_app_desc));
            shareParams.setIconRes(com.fenvero.wallpaper.R.mipmap.ic_launcher_wp);
            shareParams.setUrl(AppInfo.getShareUrl());

            if (v == rewardVideoView) {
                listener.onRewardVideo(getDialog());
            } else if (v == wechatView) {
                // The share starts first and the listener is called right after; the listener call
                // does not wait for the share result, which arrives through shareListener.
                ShareSdk.share(getActivity(), SharePlatform.WECHAT, shareParams, shareListener);
                listener.onWechat(getDialog());
            } else if (v == momentView) {
                ShareSdk.share(getActivity(), SharePlatform.CIRCLE, shareParams, shareListener);
                listener.onMoment(getDialog());
            } else if (v == qqView) {
                ShareSdk.share(getActivity(), SharePlatform.QQ, shareParams, shareListener);
                listener.onQq(getDialog());
            } else if (v == qzoneView) {
                ShareSdk.share(getActivity(), SharePlatform.QZONE, shareParams, shareListener);
                listener.onQzone(getDialog());
            } else if (v == cancelView) {
                listener.onCancel(getDialog());
            }
        }

        /**
         * Created with each builder and passed to every share call from onClick.
         */
        public ShareCallback shareListener = new ShareCallback() {
            @Override
            public void onError(SharePlatform platform, Throwable throwable) {
                showToast(R.string.shared_error);
            }

            @Override
            public void onCancel(SharePlatform platform) {
                showToast(com.fenvero.tools.R.string.shared_cancel);
            }

            @Override
            public void onSuccess(SharePlatform platform) {
                // Only a QQ success gives feedback; success on other platforms shows nothing.
                if (platform == SharePlatform.QQ) {
                    showToast(com.fenvero.tools.R.string.shared_success);
                    Analytics.onEvent(getContext(), "event_id_share_app_success");
                }
            }
        };

        public void showToast(@StringRes int id) {
            app.lib.toast.ToastUtils.show(id);
        }

        private final TextView titleView;

        private final View wechatView;

        private final View qzoneView;

        private final TextView cancelView;

        private final View momentView;

        private final View qqView;

        private final View rewardVideoView;

        /**
         * Defaults to true, so clicks close the dialog unless setDismissOnClick(false) is called.
         */
        private boolean dismissOnClick = true;

        /**
         * Null until setListener is called; onClick returns early while it is null.
         */
        private ShareListener listener;
    }
}

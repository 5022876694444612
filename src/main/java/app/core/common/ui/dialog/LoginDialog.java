package app.core.common.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;

/**
 * The sign-in choice at the bottom of the screen: QQ or WeChat. A choice is told to the listener
 * and leaves the dialog open; the caller closes it once signed in.
 */
public final class LoginDialog {

    public interface OnListener {

        void onQqLogin();

        void onWechatLogin();
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.login_dialog);
            setGravity(Gravity.BOTTOM);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            setOnClickListener(findViewById(R.id.tv_login_qq), findViewById(R.id.tv_login_wechat));
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            if (listener == null) {
                return;
            }
            if (view.getId() == R.id.tv_login_qq) {
                listener.onQqLogin();
            } else {
                listener.onWechatLogin();
            }
        }
    }
}

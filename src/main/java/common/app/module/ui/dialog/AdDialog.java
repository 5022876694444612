/*
 * Builds the own-ad exit dialog on BaseDialog.Builder. The constructor inflates the layout, finds
 * the three tappable views and registers them, so their taps reach onClick. Callers set the
 * picture URL and a Listener before showing, and onClick dispatches by view identity.
 */
package common.app.module.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;

import d.common.core.image.loader.ImageLoader;

/**
 * The exit dialog of one of the app's own ads: its picture, "exit" and "view more". A tap closes
 * the dialog and then tells the listener which part was tapped.
 */
public final class AdDialog {

    public interface Listener {

        void onExit(BaseDialog dialog);

        void onViewMore(BaseDialog dialog);

        void onImageClick(BaseDialog dialog);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final ImageView imageView;
        private final View exitView;
        private final View moreView;
        private Listener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.ad_dialog);
            setAnimStyle(AnimAction.ANIM_SCALE);
            imageView = findViewById(R.id.iv_ad_image);
            exitView = findViewById(R.id.tv_ad_exit);
            moreView = findViewById(R.id.tv_ad_more);
            // Only these three views reach onClick; other views in the layout take no part.
            setOnClickListener(imageView, exitView, moreView);
        }

        public Builder setImageUrl(String url) {
            // The picture loads into the view through the image loader, so the dialog can show
            // before it arrives.
            ImageLoader.with(getContext()).load(url).into(imageView);
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Dismissing first closes the dialog even with no listener, and the listener gets the
            // dialog already dismissed.
            dismiss();
            if (listener == null) {
                return;
            }
            if (view == exitView) {
                listener.onExit(getDialog());
            } else if (view == moreView) {
                listener.onViewMore(getDialog());
            } else {
                listener.onImageClick(getDialog());
            }
        }
    }
}

/*
 * ShareParams collects optional fields through setters, and toIntent turns them into an
 * ACTION_SEND intent for ShareSdk to target at a platform package. ShareCallback receives the
 * result for that platform.
 */
package app.core.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.DrawableRes;

/**
 * What ShareSdk.share sends (a title, a text, the app's icon and a link) and where its outcome
 * arrives.
 */
public final class ShareTypes {

    private ShareTypes() {
    }

    public interface ShareCallback {

        void onSuccess(SharePlatform platform);

        void onError(SharePlatform platform, Throwable t);

        void onCancel(SharePlatform platform);
    }

    public static final class ShareParams {

        /**
         * Used only for the package name in the icon's resource URI.
         */
        private final Context context;
        private String title;
        private String content;
        /**
         * 0 means that no icon is attached.
         */
        private int iconRes;
        private String url;

        public ShareParams(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /** The share handed to the platform's app: title, text and link as text, the icon attached. */
        Intent toIntent() {
            StringBuilder text = new StringBuilder();
            // Non-null, non-empty parts are joined with newlines in title, content, url order; for
            // example, title "A", content null and url "u" give "A\nu".
            for (String part : new String[]{title, content, url}) {
                if (part != null && !part.isEmpty()) text.append(text.length() == 0 ? "" : "\n").append(part);
            }
            Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text.toString()).setType("text/plain");
            if (iconRes != 0) {
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("android.resource://" + context.getPackageName() + "/" + iconRes));
            }
            return intent;
        }
    }
}

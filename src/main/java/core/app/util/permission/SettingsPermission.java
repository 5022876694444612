package core.app.util.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * A permission that the user grants on a system settings screen: the screen opens for a result,
 * and on return the permission's state is told to a listener.
 */
public abstract class SettingsPermission {

    public interface ResultListener {
        void onSuccess();

        void onFailure();
    }

    static void open(Activity activity, String action, boolean withPackage, int requestCode) {
        Intent intent = new Intent(action);
        if (withPackage) intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    static void report(boolean granted, ResultListener listener) {
        if (granted) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}

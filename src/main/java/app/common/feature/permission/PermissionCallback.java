package app.common.feature.permission;

import com.fenvero.wallpaper.R;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.lib.toast.ToastUtils;

/**
 * The app's permission request callback: a denial tells the user, and where the system will not
 * ask again, that the permission is now granted only in the settings.
 */
public abstract class PermissionCallback implements OnPermissionCallback {

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        ToastUtils.show(never ? R.string.permission_denied_never : R.string.permission_denied);
    }
}

/*
 * Handles the buttons of the permission-settings dialog that ScrollWallpaperActivity opens when a
 * skin is requested. Each of the three settings buttons passes the host activity to one permission
 * helper. Confirming re-reads all three grants through the stored context, then applies the skin
 * of the item at the stored position.
 */
package com.fenvero.wallpaper.wallpaper.ui.activity;

import android.content.Context;
import android.os.Build;

import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SubmitButton;
import com.fenvero.wallpaper.R;

import core.app.main.ui.dialog.PermissionSettingsDialog;
import core.app.util.permission.NotificationPermissionHelper;
import core.app.util.permission.UsageAccessPermissionHelper;
import core.app.util.permission.WindowPermissionHelper;

public class PermissionDialogListener implements PermissionSettingsDialog.Listener {

    /**
     * The host activity, used to start permission requests, apply the skin, post the delayed
     * dismiss and show toasts.
     */
    private final ScrollWallpaperActivity activity;
    private final Context context;
    /**
     * Adapter index of the item whose skin is applied on confirm, fixed when the dialog is built.
     */
    private final int position;


    public PermissionDialogListener(final ScrollWallpaperActivity activity, final Context context,
                                    final int position) {
        this.activity = activity;
        this.context = context;
        this.position = position;
    }

    @Override
    public void onNotificationSettings(BaseDialog dialog) {
        NotificationPermissionHelper.request(activity.getActivity());
    }

    @Override
    public void onWindowSettings(BaseDialog dialog) {
        // The window helper is called only on API 23 and above, so on older releases this button
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowPermissionHelper.request(activity.getActivity());
        }
    }

    @Override
    public void onUsageAccessSettings(BaseDialog dialog) {
        UsageAccessPermissionHelper.request(activity.getActivity());
    }

    @Override
    public void onConfirm(BaseDialog dialog, SubmitButton btnSave) {
        // Grants are read again at confirm time. If any one is missing, the dialog stays open, a
        // toast is shown and the button is reset so it can be pressed again.
        if (NotificationPermissionHelper.isGranted(context)
                && WindowPermissionHelper.isGranted(context)
                && UsageAccessPermissionHelper.isGranted(context)) {
            ScrollWallpaperActivity.setSkinFromItemAt(activity, position);
            btnSave.showSucceed();
            // Dismissal waits one second so the button's succeeded state stays visible.
            activity.postDelayed(dialog::dismiss, 1000L);
        } else {
            activity.toast(R.string.common_permission_lacking);
            btnSave.reset();
        }
    }
}

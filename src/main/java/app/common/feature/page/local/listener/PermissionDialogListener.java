package app.common.feature.page.local.listener;

import com.fenvero.wallpaper.wallpaper.ui.fragment.LocalMediaShowFragment;
import com.hjq.base.BaseDialog;

import app.pay.dialog.MessageDialog;

/**
 * The local tab's storage-permission explanation: its confirm button goes on to ask for the
 * permission; cancel leaves the tip showing.
 */
public final class PermissionDialogListener implements MessageDialog.OnListener {

    private final LocalMediaShowFragment fragment;

    public PermissionDialogListener(LocalMediaShowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(BaseDialog dialog) {
        fragment.onPermissionDialogConfirm(dialog);
    }
}

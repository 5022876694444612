/*
 * Static method that takes a share listener and dialog, and does nothing.
 */
package app.pay.dialog;

import com.hjq.base.BaseDialog;

public final class ShareDialogNoOp {

    public static void doNothing(ShareDialog.ShareListener listener, BaseDialog dialog) {

    }
}

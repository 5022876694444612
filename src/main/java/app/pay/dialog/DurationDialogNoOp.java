/*
 * Static method that takes a duration picker listener and dialog, and does nothing.
 */
package app.pay.dialog;

import com.hjq.base.BaseDialog;

public final class DurationDialogNoOp {

    public static void doNothing(DurationDialogs.PickerListener listener, BaseDialog dialog) {

    }
}

/*
 * Drives MessageDialog.Builder on a themed Robolectric activity by clicking its confirm and cancel
 * views. It records which listener methods ran and with which dialog. Each test checks whether the
 * dialog closed, including when auto-dismiss is turned off.
 */
package app.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    /**
     * JUnit builds a new instance for each test, so these start empty or null each time.
     */
    private AppCompatActivity activity;
    private final List<String> calls = new ArrayList<>();
    /**
     * It holds the dialog that the listener was given, to compare with builder.getDialog().
     */
    private BaseDialog reported;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() creates the activity, so the activity and the dialogs it
        // builds use AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    /**
     * overrideCancel true gives a listener with both methods. False gives a lambda, which can only
     * be the single abstract onConfirm, so onCancel keeps its default body.
     */
    private MessageDialog.Builder show(boolean overrideCancel) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("message")
                .setListener(overrideCancel ? new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        calls.add("confirm");
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        calls.add("cancel");
                        reported = dialog;
                    }
                } : dialog -> {
                    calls.add("confirm");
                    reported = dialog;
                });
        // Every test starts from a dialog that is already showing.
        builder.show();
        assertTrue(builder.isShowing());
        return builder;
    }

    @Test
    public void confirmClosesTheDialogAndReportsIt() {
        MessageDialog.Builder builder = show(false);
        builder.findViewById(R.id.tv_message_confirm).performClick();
        assertEquals(List.of("confirm"), calls);
        // The listener gets the very dialog the builder owns.
        assertSame(builder.getDialog(), reported);
        assertFalse(builder.isShowing());
    }

    @Test
    public void cancelClosesTheDialogAndGoesToOnCancelOnly() {
        MessageDialog.Builder builder = show(true);
        builder.findViewById(R.id.tv_message_cancel).performClick();
        // Cancel reaches only onCancel, never onConfirm.
        assertEquals(List.of("cancel"), calls);
        assertSame(builder.getDialog(), reported);
        assertFalse(builder.isShowing());
    }

    @Test
    public void cancelWithoutOnCancelJustCloses() {
        // With the lambda listener, cancel runs the default onCancel, which records nothing, yet
        // the dialog still closes.
        MessageDialog.Builder builder = show(false);
        builder.findViewById(R.id.tv_message_cancel).performClick();
        assertTrue(calls.isEmpty());
        assertNull(reported);
        assertFalse(builder.isShowing());
    }

    @Test
    public void withoutAutoDismissTheListenerMustClose() {
        // Auto-dismiss is turned off after show, and it still applies to the next click.
        MessageDialog.Builder builder = show(false).setAutoDismiss(false);
        builder.findViewById(R.id.tv_message_confirm).performClick();
        assertEquals(List.of("confirm"), calls);
        // Without auto-dismiss, confirm runs the listener but leaves the dialog open until the
        // listener's dialog is dismissed.
        assertTrue(builder.isShowing());
        reported.dismiss();
        assertFalse(builder.isShowing());
    }
}

package app.util.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/**
 * The look of a selected tab: its text in a custom view with its own colour, size and weight.
 * Removing the custom view (tab.setCustomView(null)) gives the tab its default look back.
 */
public final class TabStyleUtils {

    private TabStyleUtils() {
    }

    public static void setTabStyle(Context context, TabLayout.Tab tab, int color, int textSizeSp, boolean bold) {
        TextView textView = new TextView(context);
        textView.setText(tab.getText());
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textView.setGravity(Gravity.CENTER);
        tab.setCustomView(textView);
    }
}

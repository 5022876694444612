package app.core.main.usage.model;

import android.graphics.drawable.Drawable;

/**
 * One app in a usage list: its icon and label.
 */
public final class UsageRecord {

    private final Drawable icon;
    private final CharSequence label;

    public UsageRecord(Drawable icon, CharSequence label) {
        this.icon = icon;
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getLabel() {
        return label;
    }
}

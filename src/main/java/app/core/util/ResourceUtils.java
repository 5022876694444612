package app.core.util;

import android.content.Context;

/**
 * Resources of the app looked up by name.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** The id of the resource of this type ("mipmap", "string", ...) and name, or 0. */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

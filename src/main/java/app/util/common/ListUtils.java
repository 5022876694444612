package app.util.common;

import java.util.Collection;

/**
 * Null-safe list and index checks.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** True when index lies in [0, size). */
    public static boolean isValidIndex(int index, int size) {
        return index >= 0 && index < size;
    }
}

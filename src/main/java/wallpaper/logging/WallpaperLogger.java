/*
 * Wraps android.util.Log with a global on/off switch, a set of ignored tags and a "WallpaperBox#"
 * tag prefix. Each public method checks enabled, then looks up the raw tag in ignoredTags, formats
 * the message and writes it. Most methods append the thread name and a caller location found by
 * scanning the current stack trace. debugLong splits long messages into 3000-character pieces and
 * adds no location, and warnThrowable writes only the throwable.
 */
package wallpaper.logging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 自定义日志输出工具类
 */
public class WallpaperLogger {
    /**
     * Compared against the raw tag before the prefix is added.
     * ignoreClass(MediationInitHelper.class) adds "MediationInitHelper", which does not match that
     * class's tag "TTMediationSDK_Sunvale_MediationInitHelper".
     */
    private static final Set<String> ignoredTags = new HashSet<String>();

    public static void ignoreClass(Class<?> clazz) {
        ignoredTags.add(clazz.getSimpleName());
    }

    public static void debug(String tag, String format, Object... args) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;
        Log.d(tagFor(tag), appendLocation(format(format, args)));
    }

    /**
     * Same as debug, but adds one more frame to the stack that buildCallerTrace counts through.
     */
    public static void log(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    /**
     * 比较长的字符串换行输出
     */
    public static void debugLong(String tag, String format, Object... args) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;

        String msg = format(format, args);


        // Messages under 3000 characters go out in one call, and this method adds no location
        // suffix.
        if (msg.length() < 3000) {
            Log.d(tagFor(tag), msg);
        } else {
            // Holding the class lock keeps the pieces of two long messages from different
            // debugLong callers from interleaving.
            synchronized (WallpaperLogger.class) {
                int maxLogSize = 3000;
                int stringLength = msg.length();
                int start = 0;
                int end = 0;
                // A 7000-character message goes out as [0,3000), [3000,6000) and [6000,7000). A
                // 6000-character one stops after [3000,6000) because end then equals the length.
                do {
                    end += maxLogSize;
                    if (end >= stringLength) end = stringLength;
                    Log.d(tagFor(tag), msg.substring(start, end));
                    start = end;
                } while (end != stringLength);
            }
        }
    }

    public static void debugWithThrowable(String tag, Throwable thr, String format, Object... args) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;
        Log.d(tagFor(tag), appendLocation(format(format, args)), thr);
    }

    public static void error(String tag, String format, Object... args) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;
        Log.e(tagFor(tag), appendLocation(format(format, args)));
    }

    public static void errorWithThrowable(String tag, Throwable thr, String format, Object... args) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;
        Log.e(tagFor(tag), appendLocation(format(format, args)), thr);
    }

    public static void info(String tag, String format, Object... args) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;
        Log.i(tagFor(tag), appendLocation(format(format, args)));
    }

    public static void infoWithThrowable(String tag, Throwable thr, String format, Object... args) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;
        Log.i(tagFor(tag), appendLocation(format(format, args)), thr);
    }

    public static void warn(String tag, String format, Object... args) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;
        Log.w(tagFor(tag), appendLocation(format(format, args)));
    }

    /**
     * Writes the throwable with no message, location or thread name.
     */
    public static void warnThrowable(String tag, Throwable throwable) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;
        Log.w(tagFor(tag), throwable);
    }

    public static void warnWithThrowable(String tag, Throwable thr, String format, Object... args) {
        if (!enabled)
            return;
        if (ignoredTags.contains(tag))
            return;
        Log.w(tagFor(tag), appendLocation(format(format, args)), thr);
    }

    // --------------------------- HELPER METHODS ---------------------------

    public static String format(String format, Object... args) {
        // With no arguments the text is returned unformatted, so a "%" in a plain message is kept
        // as is. With arguments, String.format throws if the pattern and the arguments do not
        // match.
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }

    private static String formatElement(StackTraceElement element) {
        return "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
    }

    /**
     * "saved [main] " followed by the formatted frame and a trailing newline from
     * buildCallerTrace.
     */
    private static String appendLocation(String message) {
        String traceDirect = buildCallerTrace();
        String threadName = currentThreadName();
        return message + " [" + threadName + "] " + traceDirect;
    }

    /**
     * Starts at minStackIndex, skipping frame 0. It returns the first frame whose class, cut at
     * the first "$", is not WallpaperLogger, or -1 if there is none.
     */
    private static int findCallerIndex(StackTraceElement[] trace) {
        int offset = -1;
        for (int i = minStackIndex; i < trace.length; i++) {
            String className = trace[i].getClassName();
            if (!className.split("\\$")[0].equals(WallpaperLogger.class.getName())) {
                offset = i;
                break;
            }
        }
        return offset;
    }

    private static String tagFor(String tag) {
        return "WallpaperBox#" + tag;
    }

    private static String currentThreadName() {
        return Thread.currentThread().getName();
    }

    private static String buildCallerTrace() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int offset = findCallerIndex(stackTrace);
        // An offset of 1 gives first 5 and last 6, so exactly one frame, index 5, is printed.
        int firstTraceElement = offset + traceStartOffset;
        int lastTraceElement = offset + traceLength + traceStartOffset;

        // Clamping keeps short stacks from indexing past the end. If offset is -1, first is 3.
        if (firstTraceElement >= stackTrace.length)
            firstTraceElement = stackTrace.length - 1;

        if (lastTraceElement > stackTrace.length)
            lastTraceElement = stackTrace.length;

        StringBuilder traceDirect = new StringBuilder();
        StringBuilder padding = new StringBuilder();
        // Walks from the outermost selected frame inward and indents each later line by two more
        // spaces; with traceLength 1 only one unindented line appears.
        for (int i = lastTraceElement - 1; i >= firstTraceElement; i--) {
            String element = formatElement(stackTrace[i]);
            traceDirect.append(padding).append(element).append('\n');
            padding.append("  ");
        }
        return traceDirect.toString();
    }

    /**
     * Fixed distance from the frame found by findCallerIndex to the first frame printed.
     */
    private static final int traceStartOffset = 4;
    private static final int traceLength = 1;
    private static final int minStackIndex = 1;

    /**
     * Starts true; when false, every logging method returns before formatting or writing anything.
     */
    private static boolean enabled = true;

}

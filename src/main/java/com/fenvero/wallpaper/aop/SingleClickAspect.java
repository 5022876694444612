package com.fenvero.wallpaper.aop;

/**
 * The single-click aspect's state: when and on which view id the last click was let through. There
 * is one instance (aspectOf). No weaver runs in this build: a @SingleClick handler runs the advice
 * itself and reaches the fields through the accessors that the AspectJ compiler would generate,
 * under the names it gives them.
 */
public final class SingleClickAspect {

    private static final SingleClickAspect INSTANCE = new SingleClickAspect();

    private long mLastTime;
    private int mLastId;

    private SingleClickAspect() {
    }

    public static SingleClickAspect aspectOf() {
        return INSTANCE;
    }

    public static long ajc$inlineAccessFieldGet$com_fenvero_wallpaper_aop_SingleClickAspect$com_fenvero_wallpaper_aop_SingleClickAspect$mLastTime(SingleClickAspect aspect) {
        return aspect.mLastTime;
    }

    public static void ajc$inlineAccessFieldSet$com_fenvero_wallpaper_aop_SingleClickAspect$com_fenvero_wallpaper_aop_SingleClickAspect$mLastTime(SingleClickAspect aspect, long time) {
        aspect.mLastTime = time;
    }

    public static int ajc$inlineAccessFieldGet$com_fenvero_wallpaper_aop_SingleClickAspect$com_fenvero_wallpaper_aop_SingleClickAspect$mLastId(SingleClickAspect aspect) {
        return aspect.mLastId;
    }

    public static void ajc$inlineAccessFieldSet$com_fenvero_wallpaper_aop_SingleClickAspect$com_fenvero_wallpaper_aop_SingleClickAspect$mLastId(SingleClickAspect aspect, int id) {
        aspect.mLastId = id;
    }
}

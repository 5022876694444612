/*
 * Holds process-wide ad switches and three counters as public static fields that any code may read
 * or reassign directly, with no synchronization around them.
 */
package app.config.flags;

public class FeatureFlags {
    // The first five are the server's featureToggle1..5, which SplashActivity writes here.
    public static Boolean displayConfigured = true;
    public static Boolean portraitInterstitialEnabled = true;
    public static Boolean landscapeInterstitialEnabled = true;
    public static Boolean horizontalNativeEnabled = true;
    public static Boolean verticalNativeEnabled = true;
    public static Boolean adEnabled = true;

    public static int countA = 2;
    public static int countB = 5;
    public static int countC = 3;

    /**
     * These boxed Boolean fields can hold null, and unboxing a null one in a condition throws
     * NullPointerException.
     */
    public static Boolean displayBlocked = false;
    public static Boolean adsDisabled = false;
    public static Boolean creationActivityOnly = false;
}

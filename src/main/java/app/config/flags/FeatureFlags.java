package app.config.flags;

/**
 * These are mutable boxed statics; setting a Boolean to null makes unboxing throw.
 */
public class FeatureFlags {
    public static Boolean flagA = true;
    public static Boolean flagB = true;
    public static Boolean flagC = true;
    public static Boolean flagD = true;
    public static Boolean flagE = true;

    public static int countA = 2;
    public static int countB = 5;
    public static int countC = 3;

    public static Boolean disabledFlagA = false;
    public static Boolean disabledFlagB = false;
    public static Boolean disabledFlagC = false;
}

/*
 * Fixed build values for the logging library: package name, release build type and debug off.
 */
package wallpaper.logging;

public final class AppBuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.sunvale.logger";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}

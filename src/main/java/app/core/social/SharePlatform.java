package app.core.social;

/**
 * The platforms that the app signs in with (QQ, WeChat) and shares to (also QQ zone and WeChat
 * moments).
 */
public enum SharePlatform {
    QQ, QZONE, WECHAT, CIRCLE
}

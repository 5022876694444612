package app.core.social;

/**
 * Sign-in with a social platform: what the platform tells about the user, and where the outcome
 * of ShareSdk.login arrives (on the main thread).
 */
public final class SocialLogin {

    private SocialLogin() {
    }

    public interface OnLoginListener {

        void onSucceed(SharePlatform platform, LoginData data);

        void onError(SharePlatform platform, Throwable t);

        void onCancel(SharePlatform platform);
    }

    /** The platform's user: its openId and access token, and the public profile. */
    public static final class LoginData {

        private final String openId;
        private final String accessToken;
        private final String nickname;
        private final String avatar;
        private final String gender;

        public LoginData(String openId, String accessToken, String nickname, String avatar, String gender) {
            this.openId = openId;
            this.accessToken = accessToken;
            this.nickname = nickname;
            this.avatar = avatar;
            this.gender = gender;
        }

        public String getOpenId() {
            return openId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }
    }
}

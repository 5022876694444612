package app.core.common.http.bean;

/**
 * The signed-in user, saved as JSON under "user_login_info" and read back by the Mine tab.
 */
public class UserInfo {

    private final String openId;
    private final String avatar;
    private final String nickname;
    private final String gender;
    private final String accessToken;
    private final String id;
    private final String token;

    public UserInfo(String openId, String avatar, String nickname, String gender, String accessToken,
                    String id, String token) {
        this.openId = openId;
        this.avatar = avatar;
        this.nickname = nickname;
        this.gender = gender;
        this.accessToken = accessToken;
        this.id = id;
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    /** The user id the server issued. */
    public String getId() {
        return id;
    }
}

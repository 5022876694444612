package app.core.common.http.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The sign-in answer: the user id the server keeps for the openId, and the token that later
 * requests (log-off) present.
 */
public class LoginResponse {

    private String userId;
    private String userToken;

    /** The answer in the JSON text, or null when there is none or it lacks a user id. */
    public static LoginResponse parse(String json) {
        try {
            LoginResponse response = new Gson().fromJson(json, LoginResponse.class);
            return response == null || response.userId == null ? null : response;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }
}

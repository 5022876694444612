package common.app.module.http.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The update answer: the latest version name, its release notes, the download page, and whether
 * the update is forced.
 */
public class UpdateInfo {

    private String version;
    private String message;
    private String url;
    private boolean force;

    /** The info in the JSON text, or null when there is none or it cannot be read. */
    public static UpdateInfo parse(String json) {
        try {
            UpdateInfo info = new Gson().fromJson(json, UpdateInfo.class);
            return info == null || info.version == null ? null : info;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getVersion() {
        return version;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }
}

package app.core.common.http.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the two values every request carries: logicData, the request's own fields as JSON, and
 * basicData, the app and device description with the MD5 signature of logicData, encoded as
 * Base64 of UTF-8 JSON (the encoding the server uses for its answers).
 */
public final class RequestParams {

    private final Map<String, Object> params = new LinkedHashMap<>();
    private String logicData = "";

    public RequestParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public String toJson() {
        return new Gson().toJson(params);
    }

    public RequestParams setLogicData(String logicData) {
        this.logicData = logicData;
        return this;
    }

    public String buildBasicData(Context context) {
        Map<String, Object> basic = new LinkedHashMap<>();
        basic.put("appId", context.getPackageName());
        try {
            basic.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            basic.put("version", "");
        }
        basic.put("model", Build.MODEL);
        basic.put("sdk", Build.VERSION.SDK_INT);
        basic.put("sign", md5(logicData));
        byte[] json = new Gson().toJson(basic).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(json, Base64.NO_WRAP);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

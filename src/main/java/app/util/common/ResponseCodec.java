package app.util.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the data field of a server answer: Base64 of UTF-8 JSON.
 */
public final class ResponseCodec {

    private ResponseCodec() {
    }

    /** The JSON text, or null when there is no data. */
    public static String decode(String data) {
        if (data == null) {
            return null;
        }
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}

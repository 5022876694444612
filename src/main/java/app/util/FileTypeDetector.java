/*
 * Identifies a stream's type by hex-encoding its first 28 bytes and returning the first FileType
 * whose code is a prefix of that string, or null. readAll separately copies a whole stream into
 * memory in 1024-byte chunks.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileTypeDetector {
    private FileTypeDetector() {
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (byte b : bytes) {
                // Masking with 255 removes sign extension, so byte -1 gives ff and not ffffffff;
                // one-digit results such as a for 10 get a leading 0.
                String hex = Integer.toHexString(255 & b);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        return null;
    }

    public static ByteArrayOutputStream readAll(InputStream is) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = is.read(buffer);
            // read returns -1 at end of stream, which ends the copy.
            if (bytesRead <= -1) {
                break;
            }
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        return outputStream;
    }

    /**
     * The stream is closed on success and on failure, so callers cannot read it afterwards.
     */
    private static String readHeaderHex(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[28];
        try {
            // A single read may fill fewer than 28 bytes; unfilled positions stay zero and appear
            // in the hex as 00.
            inputStream.read(buffer, 0, buffer.length);
        } catch (Throwable th) {
            if (inputStream != null) {
                inputStream.close();
            }
            throw th;
        }
        inputStream.close();
        return toHex(buffer);
    }

    public static FileType getType(InputStream inputStream) throws IOException {
        String typeHex = readHeaderHex(inputStream);
        if (typeHex == null || typeHex.length() == 0) {
            return null;
        }
        for (FileType type : FileType.values()) {
            // Values are tried in declaration order, and the first prefix match wins.
            if (typeHex.startsWith(type.code)) {
                return type;
            }
        }
        return null;
    }
}

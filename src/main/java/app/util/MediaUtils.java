package app.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Locale;

import wallpaper.logging.WallpaperLogger;

/**
 * What kind of media a link or a file holds: a link by its extension, a file by its first bytes.
 */
public final class MediaUtils {

    private static final String VIDEO = "video";
    private static final String IMAGE = "image";
    private static final String AUDIO = "audio";

    private MediaUtils() {
    }

    /** video, image, audio, or null, by the link's extension (its query left out). */
    public static String checkMediaType(String url) {
        if (url == null) return null;
        String path = url.split("[?#]")[0].toLowerCase(Locale.ROOT);
        String ext = path.substring(path.lastIndexOf('.') + 1);
        String type = ext.matches("mp4|3gp|mkv|webm|mov|avi|flv|m4v|ts") ? VIDEO
                : ext.matches("jpe?g|png|gif|webp|bmp|heic") ? IMAGE
                : ext.matches("mp3|aac|m4a|wav|ogg|amr|flac") ? AUDIO : null;
        WallpaperLogger.debug("MediaUtils", "checkMediaType: " + type + " " + url);
        return type;
    }

    public static boolean isVideo(String url) {
        return VIDEO.equals(checkMediaType(url));
    }

    public static boolean isVideoFileType(String path) {
        return EnumSet.range(FileType.MP4, FileType.AVI).contains(fileType(path));
    }

    public static boolean isImageFileType(String path) {
        return EnumSet.range(FileType.JPEG, FileType.BMP).contains(fileType(path));
    }

    public static boolean isAudioFileType(String path) {
        return EnumSet.range(FileType.MP3, FileType.FLAC).contains(fileType(path));
    }

    /** The file's type by its header, or null when unknown or unreadable. */
    private static FileType fileType(String path) {
        try {
            return FileTypeDetector.getType(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }
}

package app.util;

/**
 * Image, video and audio types by the hex of their first bytes, as FileTypeDetector matches them.
 * MP4 and MOV files begin with the size of their "ftyp" box, so each common size has a code.
 */
public enum FileType {
    JPEG("ffd8ff"),
    PNG("89504e47"),
    GIF("47494638"),
    BMP("424d"),

    MP4("0000002066747970"),
    MP4_BOX_24("0000001866747970"),
    MP4_BOX_28("0000001c66747970"),
    MOV("0000001466747970"),
    MKV("1a45dfa3"),
    FLV("464c5601"),
    AVI("52494646"),

    MP3("494433"),
    AMR("2321414d52"),
    OGG("4f676753"),
    FLAC("664c6143");

    public final String code;

    FileType(String code) {
        this.code = code;
    }
}

package app.util.config.http.model;

/**
 * The envelope of every server answer: a code (0 is success), a message, and the data, which for
 * this app is an encoded string that {@link app.util.common.ResponseCodec#decode} turns into JSON.
 */
public class HttpData<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

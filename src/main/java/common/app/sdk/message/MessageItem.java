package common.app.sdk.message;

/**
 * One message of the server's message list.
 */
public class MessageItem {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

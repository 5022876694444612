package app.core.common.http.bean;

/**
 * A game news item. type is the row kind of the news list: 0 news, 1 about, 2 an ad slot.
 * time is the publish time in seconds.
 */
public class GameNewsItem {

    private String id;
    private String title;
    private String content;
    private String cover;
    private long time;
    private Integer views;
    private int comments;
    private int type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public long getTime() {
        return time;
    }

    public Integer getViews() {
        return views;
    }

    public int getComments() {
        return comments;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

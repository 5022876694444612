package app.util.config.http.bean;

/**
 * A server category of a list kind (static, HD, dynamic wallpapers, themes): its id is the
 * sortId that the list request filters by.
 */
public class SortBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

package lib.core.app.http.entity;

/**
 * A material-note category: its id is the sortId of the note list request.
 */
public class MaterialNoteCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

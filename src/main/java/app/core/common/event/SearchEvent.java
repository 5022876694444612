package app.core.common.event;

/**
 * Posted on the EventBus when the user searches: the search result pages run the keyword.
 */
public final class SearchEvent {

    private final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}

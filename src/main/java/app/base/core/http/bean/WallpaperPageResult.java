package app.base.core.http.bean;

import java.util.List;

/**
 * One page of a list answer: the items of the page asked for (empty past the last page).
 */
public class WallpaperPageResult<T> {

    private List<T> resources;

    public List<T> getResources() {
        return resources;
    }
}

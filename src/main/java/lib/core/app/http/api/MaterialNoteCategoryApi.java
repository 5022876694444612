/*
 * A request with no fields, so only its path, note/sort, sets what it fetches.
 */
package lib.core.app.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The material-note categories.
 */
public final class MaterialNoteCategoryApi implements IRequestApi {

    @Override
    public String getApi() {
        return "note/sort";
    }
}

// Stand-in for EasyHttp's IRequestApi (com.hjq.http.config): an Api class names its path.
package com.hjq.http.config;

public interface IRequestApi {

    /** The path under the server address (or a full http(s) URL). */
    String getApi();
}

// Stand-in for EasyHttp's GetRequest (com.hjq.http.request): the params go in the query string.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class GetRequest extends HttpRequest<GetRequest> {

    public GetRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    Request.Builder build(HttpUrl url, Map<String, Object> params) {
        HttpUrl.Builder query = url.newBuilder();
        // Only the global params are sent; EasyHttp also sends the Api object's fields.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return new Request.Builder().url(query.build()).get();
    }
}

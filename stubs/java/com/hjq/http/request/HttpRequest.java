// Stand-in for EasyHttp's body-less request builder base (com.hjq.http.request): an Api path on
// the server address, the global EasyConfig params, and a listener whose type argument gives the
// type the answer is parsed into (String as is, anything else from JSON with Gson).
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class HttpRequest<T extends HttpRequest<?>> extends BaseRequest {

    private IRequestApi mApi;

    HttpRequest(LifecycleOwner owner) {
        super(owner);
    }

    public T api(IRequestApi api) {
        mApi = api;
        return (T) this;
    }

    /** Builds the request with the given URL and the params that go out with every request. */
    abstract Request.Builder build(HttpUrl url, Map<String, Object> params);

    public void request(OnHttpListener<?> listener) {
        String path = mApi.getApi();
        HttpUrl url = HttpUrl.get(path.startsWith("http") ? path : EasyConfig.getInstance().getServer() + path);
        Request request = build(url, EasyConfig.getInstance().getParams()).tag(mOwner).build();
        OnHttpListener rawListener = listener;
        Call call = client().newCall(request);
        deliver(() -> rawListener.onStart(call));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(() -> {
                    rawListener.onFail(e);
                    rawListener.onEnd(c);
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                Object result;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message() + ": " + url);
                    }
                    Type type = resultType(listener.getClass());
                    String text = body.string();
                    // Gson parses the answer here, into the listener's type argument; EasyHttp
                    // itself hands the response to the IRequestHandler set in EasyConfig.
                    result = type == String.class ? text : new Gson().fromJson(text, type);
                } catch (Exception e) {
                    onFailure(c, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                }
                deliver(() -> {
                    rawListener.onSucceed(result);
                    rawListener.onEnd(c);
                });
            }
        });
    }

    /** The T of the OnHttpListener<T> / HttpCallback<T> the listener class declares. */
    private static Type resultType(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType && ((ParameterizedType) sup).getRawType() == HttpCallback.class) {
                return concrete(((ParameterizedType) sup).getActualTypeArguments()[0]);
            }
            for (Type itf : c.getGenericInterfaces()) {
                if (itf instanceof ParameterizedType && ((ParameterizedType) itf).getRawType() == OnHttpListener.class) {
                    return concrete(((ParameterizedType) itf).getActualTypeArguments()[0]);
                }
            }
        }
        return Object.class;
    }

    private static Type concrete(Type type) {
        return type instanceof Class || type instanceof ParameterizedType ? type : Object.class;
    }
}

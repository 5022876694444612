package common.app.module.message.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.List;

import app.core.util.TextUtils2;
import app.util.common.ResponseCodec;
import app.util.config.http.model.HttpData;
import common.app.module.http.api.MessageListApi;
import common.app.sdk.message.MessageItem;

/**
 * The server's message list. Requests live as long as the process (this manager is their
 * lifecycle owner), so a screen closing does not cancel them.
 */
public final class MessageManager implements LifecycleOwner {

    public interface Callback {
        /** The messages, or null when the request failed or brought none. */
        void onResult(List<MessageItem> list);
    }

    private static final MessageManager INSTANCE = new MessageManager();

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private List<MessageItem> messages;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /** With useCache, the list fetched before in this process answers when there is one. */
    public void fetchMessages(Context context, boolean useCache, Callback callback) {
        if (useCache && messages != null) {
            callback.onResult(messages);
            return;
        }
        EasyHttp.post(this).api(new MessageListApi()).request(new HttpCallback<HttpData<String>>(null) {
            @Override
            public void onSucceed(HttpData<String> result) {
                String json = result == null ? null : ResponseCodec.decode(result.getData());
                List<MessageItem> list = TextUtils2.isEmpty(json) ? null
                        : new Gson().fromJson(json, new TypeToken<List<MessageItem>>() {
                        }.getType());
                if (list != null) {
                    messages = list;
                }
                callback.onResult(list);
            }

            @Override
            public void onFail(Exception e) {
                callback.onResult(null);
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}

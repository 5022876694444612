package common.app.module.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The message list (title, content each) that MessageManager.fetchMessages asks for.
 */
public final class MessageListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "app/message/list";
    }
}

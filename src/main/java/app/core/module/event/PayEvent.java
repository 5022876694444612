package app.core.module.event;

/**
 * A payment's outcome on EventBus: the type says which wallet answered (2009: QQ wallet) and the
 * code is that wallet's result code.
 */
public class PayEvent {

    private final int type;
    private final int code;

    public PayEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}

package app.core.module.event;

/**
 * An EventBus message to the chat skin service; type 803 asks it to show the skin window.
 */
public final class SkinEvent {

    private final int type;

    public SkinEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

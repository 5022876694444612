package base.core.app.event;

/**
 * Posted on the EventBus when the signed-in user's state (VIP) may have changed: the Mine tab
 * shows it again.
 */
public final class RefreshEvent {
}

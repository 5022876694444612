package app.util.base.event;

/**
 * Posted on the EventBus by ShortcutReceiver when the launcher confirms that a home-screen icon
 * was created.
 */
public final class ShortcutCreatedEvent {
}

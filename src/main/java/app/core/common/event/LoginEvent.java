package app.core.common.event;

/**
 * Posted on the EventBus when the user signs in (true) or out (false).
 */
public final class LoginEvent {

    private final boolean loggedIn;

    public LoginEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}

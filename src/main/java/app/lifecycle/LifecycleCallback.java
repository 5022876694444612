package app.lifecycle;

/**
 * All four hooks take no arguments and have no default bodies.
 */
public interface LifecycleCallback {
    void onPaused();

    void onResumed();

    void onStarted();

    void onStopped();
}

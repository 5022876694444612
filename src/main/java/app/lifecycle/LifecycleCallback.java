package app.lifecycle;

/**
 * All four hooks take no arguments and have no default bodies.
 */
public interface LifecycleCallback {
    /** The user clicked the reward video's download bar. */
    void onPaused();

    /** The reward arrived, or was granted at once because reward ads are off. */
    void onResumed();

    /** The reward video is showing. */
    void onStarted();

    /** The reward video closed. */
    void onStopped();
}

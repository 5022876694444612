/*
 * Callback pair reporting that something opened or closed.
 */
package app.lifecycle;

public interface OpenCloseListener {
    void onClosed();

    void onOpened();
}

package core.app.main.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background threads for disk and network work.
 */
public final class ThreadPool {

    private static final ExecutorService IO = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static ExecutorService getIoExecutor() {
        return IO;
    }
}

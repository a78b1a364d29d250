package support.sdk.common.util.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors shared by the SDK, so blocking work (disk, network) stays off the main thread.
 */
public class AppExecutors {
    private static AppExecutors instance;

    private final Executor diskIO;

    private AppExecutors() {
        diskIO = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "disk-io");
            // As a daemon, this thread doesn't keep the JVM alive, so queued tasks may never run
            // when it exits.
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * synchronized, so threads racing on first use still get one instance and one disk-io thread.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    /**
     * One background thread: tasks run one after another, in the order they were given.
     */
    public Executor diskIO() {
        return diskIO;
    }
}

/*
 * Every task goes through submit, which holds the class lock while it makes sure a live executor
 * exists and then queues the task. The executor has one core thread, one maximum thread and an
 * unbounded queue, so tasks run one at a time in the order they were posted. post and execute only
 * forward to submit. prepare builds a new executor after a shutdown.
 */
package app.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background thread running player and camera-switch tasks in the order they are posted.
 * clear() drops the tasks still waiting, so a new start or stop replaces stale ones.
 */
public final class TaskExecutor {

    /**
     * Shared by all callers and replaced only inside the synchronized prepare, so two workers are
     * not created side by side.
     */
    private static ThreadPoolExecutor executor;

    private TaskExecutor() {
    }

    /** Creates the worker if there is none yet. */
    public static synchronized void prepare() {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
    }

    public static void init() {
        prepare();
    }

    /** Drops the tasks not yet started; a running one finishes. */
    public static synchronized void clear() {
        prepare();
        executor.getQueue().clear();
    }

    public static synchronized void submit(Runnable task) {
        prepare();
        executor.execute(task);
    }

    public static void post(Runnable task) {
        submit(task);
    }

    public static void execute(Runnable task) {
        submit(task);
    }
}

/*
 * Runs doInBackground on a thread pool and then delivers its result to onPostExecute through a
 * Handler, which by default is the main thread's. execute() assigns a fresh taskId and creates a
 * TaskRunnable that moves through states on the pool thread and then on the handler thread. Each
 * time the runnable runs, it stops if the task's taskId has changed since, so a renewed id drops
 * the earlier run. A constructor can also register the task under a string tag in a shared static
 * map.
 */
package app.task.async;

import android.os.Handler;
import android.os.Looper;

import lib.base.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Result> {

    /**
     * Maps each tag to its set of tasks; access is synchronized on this map.
     */
    public static final HashMap<String, HashSet<BackgroundTask>> tagSets =
            new HashMap<String, HashSet<BackgroundTask>>();

    /**
     * Posting to this handler runs onPostExecute on the main thread when no other handler is
     * given.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int taskId;

    public Handler handler;

    public ThreadPoolExecutor executor;

    public TaskRunnable worker;

    public Params params;

    public Result result;

    /**
     * Each task has its own counter, so ids are per task: 1 after construction, 2 after the first
     * execute().
     */
    public final AtomicInteger counter = new AtomicInteger(1);

    public static ThreadPoolExecutor defaultExecutor;

    public static ThreadPoolExecutor getDefaultExecutor() {
        // Created once, lazily, under the class lock and then shared by every task that was given
        // no executor.
        if(defaultExecutor == null) {
            synchronized (BackgroundTask.class) {
                if(defaultExecutor == null) {
                    final int processors = Runtime.getRuntime().availableProcessors();
                    LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(128);
                    ThreadFactory mThreadFactory = new ThreadFactory() {
                        private final AtomicInteger threadCount = new AtomicInteger(1);
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "VItemTask #" + threadCount.getAndIncrement());
                        }
                    };
                    // With 4 processors there are 5 core threads and at most 9 threads, with a
                    // queue of 128. Idle threads above the core size end after 1 second.
                    defaultExecutor = new ThreadPoolExecutor(processors + 1, processors * 2 + 1,
                            1, TimeUnit.SECONDS, blockingQueue, mThreadFactory);
                    // When both the queue and the threads are full, the oldest queued runnable is
                    // dropped, and that task's onPostExecute never runs.
                    defaultExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }
        return defaultExecutor;
    }

    public BackgroundTask() {
        this(null, null, null);
    }

    /**
     * The argument becomes the params that execute() hands to doInBackground; a String is also
     * registered as the task's tag.
     */
    @SuppressWarnings("unchecked")
    public BackgroundTask(Object paramsOrTag) {
        // A String argument is registered as the tag and also becomes params. The cast is
        // unchecked, so a wrong type shows up only where params is used.
        this(null, null, paramsOrTag instanceof String ? (String) paramsOrTag : null);
        this.params = (Params) paramsOrTag;
    }

    public BackgroundTask(ThreadPoolExecutor executor, Handler handler, String tag) {
        this.taskId = counter.getAndIncrement();
        this.executor = executor;
        this.handler = handler;
        if(this.executor == null) {
            this.executor = getDefaultExecutor();
        }
        if(this.handler == null) {
            this.handler = mainHandler;
        }
        registerTag(tag, this);
    }

    public static void registerTag(String tag, BackgroundTask task) {
        if(tag != null && task != null) {
            synchronized (tagSets) {
                HashSet<BackgroundTask> tasks = tagSets.get(tag);
                if(tasks == null) {
                    tasks = new HashSet<BackgroundTask>();
                    tagSets.put(tag, tasks);
                }
                tasks.add(task);
            }
        }
    }

    /** Runs with the params given to the constructor (null if none). */
    public void execute() {
        execute(params);
    }

    public void execute(Params params) {
        // The new id makes any earlier runnable of this task return when it next runs.
        renewTaskId();
        this.params = params;
        this.worker = new TaskRunnable(taskId, params);
        onPreExecute(params);
        worker.start();
    }


    /**
     * 生成另外一个TaskId
     * <p>本方法请不要随意调用:</p>
     * <p>调用本方法会导致抛弃之前已分配的taskId,这样之前的任务在执行完毕后不会调用onPostExecute()直接丢弃</p>
     */
    public void renewTaskId() {
        taskId = counter.getAndIncrement();
    }

    // 待子线程执行任务的代码
    public abstract Result doInBackground(Params params) throws Exception;

    // 执行前
    public void onPreExecute(Params params) {}

    // 在主线程处理返回的结果,子类需要实现,交给子类自己处理
    public abstract void onPostExecute(Result result);

    public class TaskRunnable implements Runnable {

        static final int PREPARED = 0;
        static final int DOWNLOADING = 1;
        static final int DOWNLOADED = 2;
        static final int POST = 3;
        static final int FINISH = 4;


        public int taskId;

        public int state = FINISH;

        public Params params;

        public Result result;

        public TaskRunnable(int taskId, Params params) {
            this.taskId = taskId;
            this.params = params;
        }

        public final void start() {
            state = PREPARED;
            // Submits the outer worker field, which execute() has just set to this runnable.
            executor.submit(worker);
        }

        @Override
        public void run() {
            // 没拿到任务ID,则说明此任务已被取消
            if(taskId != BackgroundTask.this.taskId) {
                return;
            }
            // The order is PREPARED, then DOWNLOADING on the pool, then DOWNLOADED, then POST on
            // the handler thread, then FINISH.
            switch (this.state) {
                case PREPARED:
                    state = DOWNLOADING;
                    try {
                        result = doInBackground(params);
                    } catch (Exception e) {
                        // On an exception the state stays DOWNLOADING and onPostExecute is never
                        // called.
                        Logger.error("BackgroundTask", e);
                        break;
                    }
                    BackgroundTask.this.result = result;
                    // run() is then called again on the same pool thread, and that call posts this
                    // runnable to the handler.
                    state = DOWNLOADED;
                    // 直接执行,还是丢回线程池,这里待考虑
                    run();
                    break;
                case DOWNLOADING:
                    break;
                case DOWNLOADED:
                    state = POST;
                    handler.post(this);
                    break;
                case POST:
                    // This runs on the handler thread, with the result kept from doInBackground.
                    onPostExecute(this.result);
                    state = FINISH;
                    break;
                case FINISH:
                    break;
            }
        }
    }
}

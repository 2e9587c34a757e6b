/*
 * Runs AsyncWork items one at a time on a single daemon background thread and reports completion
 * on the main thread. execute calls onPrepare on the caller's thread and queues the work. A loop
 * on the pool thread takes each item, marks it RUNNING and runs doBackgroundWork unless it is
 * cancelled, then posts it to a main-looper Handler, which calls onComplete and marks it DONE, or
 * marks a cancelled work DONE without onComplete. AsyncWork reaches the executor through one
 * static instance, so all works share one queue. When the loop ends the queue is cleared, and the
 * next execute restarts it.
 */
package com.skt.tcloud.lib.concorrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncWorkExecutor {
    private static final int MESSAGE_COMPLETE = 0x02;
    /**
     * With one thread, works run strictly in the order they were queued.
     */
    private static final int MAX_THREAD_COUNT = 1;
    private static final String TAG = AsyncWorkExecutor.class.getSimpleName();
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Daemon threads do not keep the process's JVM running once only they remain.
            thread.setDaemon(true);
            thread.setName("AsyncWorkExecutor Thread #" + threadNumber.getAndIncrement());
            return thread;
        }
    };
    private static final ExecutorService threadPool = Executors.newScheduledThreadPool(MAX_THREAD_COUNT, threadFactory);
    private final static AsyncWorkExecutor asyncWorkExecutor = new AsyncWorkExecutor();
    /**
     * Bound to the main looper, so onComplete runs on the UI thread whichever thread posts the
     * message.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AsyncWork asyncWork = (AsyncWork) msg.obj;
            // A work cancelled while it was running still reaches this handler but skips
            // onComplete.
            if (asyncWork.isCancel()) {
                asyncWork.state = AsyncWork.State.DONE;
            } else {
                switch (msg.what) {
                    case MESSAGE_COMPLETE:
                        asyncWork.onComplete();
                        asyncWork.state = AsyncWork.State.DONE;
                        break;
                }
            }
        }
    };
    private BlockingQueue<AsyncWork> asyncWorkQueue = new LinkedBlockingQueue<AsyncWork>();
    private AtomicBoolean isStoppedThread = new AtomicBoolean(false);

    protected AsyncWorkExecutor() {
        startExecutor();
    }

    public static void clearAsyncWorkQueue() {
        asyncWorkExecutor.clear();
    }

    public void execute(AsyncWork asyncWork) {
        // A loop that ended after a Throwable is restarted here before the new work is queued.
        if (isStoppedThread.get()) {
            isStoppedThread.set(false);
            startExecutor();
        }

        // onPrepare runs on the caller's thread before queuing, so it always precedes
        // doBackgroundWork.
        asyncWork.onPrepare();
        asyncWorkQueue.offer(asyncWork);
        Log.i("AsyncWorkExecutor", "queue Size:" + asyncWorkQueue.size());
    }

    public void cancel(AsyncWork asyncWork) {
        // remove takes out one occurrence per call, so looping removes every queued copy of the
        // same work.
        while (asyncWorkQueue.remove(asyncWork)) {
        }
    }

    public void clear() {
        asyncWorkQueue.clear();
    }

    private void startExecutor() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                executeAsyncWorkLoop();
            }
        });
    }

    protected void executeAsyncWorkLoop() {
        try {
            while (!isStoppedThread.get()) {
                AsyncWork asyncWork = null;
                try {
                    asyncWork = asyncWorkQueue.take();
                    asyncWork.state = AsyncWork.State.RUNNING;
                    if (!asyncWork.isCancel()) {
                        asyncWork.doBackgroundWork();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, String.valueOf(e.getMessage()));
                } finally {
                    // Posting in finally means a work whose doBackgroundWork throws an Exception
                    // still gets onComplete on the main thread.
                    uiThreadHandler.obtainMessage(MESSAGE_COMPLETE, asyncWork).sendToTarget();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            // On loop exit, pending works are dropped and the stop flag is set so that execute
            // starts a new loop.
            asyncWorkQueue.clear();
            isStoppedThread.set(true);
            Log.i(TAG, "Thread killed!!!!!!!!!!!!!!");
        }
    }

    public static abstract class AsyncWork {

        public static enum State {IDLE, RUNNING, DONE}

        ;

        private AtomicBoolean isCancel = new AtomicBoolean(false);
        private State state = State.IDLE;

        public void cancel() {
            isCancel.set(true);
            // If the work is already running it cannot be removed from the queue, but the flag
            // makes the main-thread handler skip onComplete; onCancel runs on the caller's thread.
            asyncWorkExecutor.cancel(this);
            onCancel();
        }

        public boolean isCancel() {
            return isCancel.get();
        }

        public State getState() {
            return state;
        }

        public void execute() {
            // Removing a pending copy first means executing the same work twice before it runs
            // leaves it queued once.
            asyncWorkExecutor.cancel(this);
            isCancel.set(false);
            asyncWorkExecutor.execute(this);
        }

        protected void onPrepare() {
        }

        protected abstract void doBackgroundWork();

        protected void onComplete() {
        }

        protected void onCancel() {
        }
    }
}

/*
 * Shares one thread pool among callers through a reference count. `allocExcutor` builds the pool
 * when the count is zero and hands the same instance to every later caller. `freeExcutor`
 * decrements the count. When the count drops to zero or below, it shuts the pool down and drops
 * the reference, so the next allocation builds a fresh one. Each alloc should be paired with one
 * free, and `getExecutor` returns whatever pool currently exists or `null`.
 */
package com.almero.app.music.common;

import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorServiceAllocHelper {
	/**
	 * Core and maximum size are equal, so no thread is ever above core size. Without core timeout
	 * enabled, idle threads are not retired.
	 */
	final static int KEEP_ALIVE_TIME_INSEC = 10;
	final static int WAITING_RUNNABLE_QUEUE_SIZE = 100;
	static AtomicInteger sAllocCount = new AtomicInteger(0);
	
	/**
	 * For example, 4 processors give 8 core threads and 8 maximum.
	 */
	static int mCorePoolSize = Runtime.getRuntime().availableProcessors() * 2;
	static int mMaxPoolSize = mCorePoolSize;
	static ThreadPoolExecutor mExecutor = null;                 

	/**
	 * Runs on the thread that called `execute` once all 8 threads (in that example) are busy and
	 * 100 tasks are queued. It blocks that caller for 2 s and resubmits, which lands here again if
	 * the pool is still full.
	 */
	static RejectedExecutionHandler mRejectHandler = new RejectedExecutionHandler() {
	    @Override
	    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
	        MLog.w("===============================================");
	        MLog.w("rejectedExecution ActiveAccount:" + executor.getActiveCount() + " CorePoolSize:"+ executor.getCorePoolSize());
	        MLog.w(" getQueue().size:" + executor.getQueue().size());
	        MLog.w("===============================================");
	        MusicLibraryUtils.ThreadSleep(2000);
	        executor.execute(r);
	    }

	};
	
	public synchronized static ExecutorService allocExcutor() {

		// The class lock makes the zero check, creation and increment one step with respect to
		// `freeExcutor`.
		if(sAllocCount.get() == 0) {
			mExecutor = new ThreadPoolExecutor(mCorePoolSize, mMaxPoolSize, 
		            KEEP_ALIVE_TIME_INSEC, TimeUnit.SECONDS, 
		            new ArrayBlockingQueue<Runnable>(WAITING_RUNNABLE_QUEUE_SIZE), new DefaultThreadFactory(), mRejectHandler);
		}
		sAllocCount.incrementAndGet();
		MLog.w("#allocExcutor# current alloced count:" + sAllocCount.get());
		MLog.w("##############");
		return mExecutor;	
	}

	
	public synchronized static void freeExcutor() {
		sAllocCount.decrementAndGet();
		MLog.w("#freeExcutor# current alloced count:" + sAllocCount.get());
		
		if(sAllocCount.get() <= 0) {
			// A second free after the pool is gone finds `null` here and skips shutdown.
			if( mExecutor != null) {
			    mExecutor.shutdown();
			    try {
			        // `shutdown` lets running and queued tasks finish for up to 3 s. After that,
			        // `shutdownNow` interrupts them and waits up to 3 s more.
			        if (!mExecutor.awaitTermination(3, TimeUnit.SECONDS)) {
			            mExecutor.shutdownNow();
			            if (!mExecutor.awaitTermination(3, TimeUnit.SECONDS))
			               System.err.println("Pool did not terminate");
			            }
			        }catch (InterruptedException ie) {
			            ie.printStackTrace();
			            mExecutor.shutdownNow();
			            // Restores the interrupt flag that `awaitTermination` cleared by throwing.
			            Thread.currentThread().interrupt();
			        }

			        finally {
			            // The reference is cleared even when waiting was interrupted, so the next
			            // allocation from zero creates a new pool.
			            mExecutor = null;
			            MLog.w("mExecutor.shutdown()");
			        }
			    }
		}
		MLog.w("#############");
	}

	public synchronized static ThreadPoolExecutor getExecutor() {
	    if(mExecutor != null) MLog.d("Executor running Thread:" + mExecutor.getActiveCount() + " pool size:" + mExecutor.getPoolSize());

	    return mExecutor;
	}
	
	/**
	 * Names threads `skymusic-pool-N-thread-M`. Each pool creation builds a new factory, so N
	 * grows per pool and M per thread.
	 */
	static class DefaultThreadFactory implements ThreadFactory {
	    private static final AtomicInteger poolNumber = new AtomicInteger(1);
	    private final ThreadGroup group;
	    private final AtomicInteger threadNumber = new AtomicInteger(1);
	    private final String namePrefix;

	    DefaultThreadFactory() {
	        SecurityManager s = System.getSecurityManager();
	        group = (s != null)? s.getThreadGroup() :
	                             Thread.currentThread().getThreadGroup();
	        namePrefix = "skymusic-pool-" +
	                      poolNumber.getAndIncrement() +
	                     "-thread-";
	    }

	    public Thread newThread(Runnable r) {
	        Thread t = new Thread(group, r,
	                              namePrefix + threadNumber.getAndIncrement(),
	                              0);
	        // Threads are forced to be non-daemon. Priority is raised to 8 only when the inherited
	        // priority differs from normal, so a thread created from a normal-priority caller
	        // stays at 5.
	        if (t.isDaemon())
	            t.setDaemon(false);
	        if (t.getPriority() != Thread.NORM_PRIORITY)
	            t.setPriority(8);
	        return t;
	    }
	}
	
}

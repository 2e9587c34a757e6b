package com.almero.app.music.common;

import android.os.Looper;

import com.almero.app.music.utils.MLog;

/**
 * <code>MusicWorker</code>은 별도의 쓰레드를 생성해서 핸들러 메시지를 처리한다.
 * 핸들러 메시지를 수신할 곳에서 <code>getLooper()</code>로 <code>Looper</code>를
 * 가져가서 핸들러 객체 생성할 때 사용한다.
 */

public class MusicWorker implements Runnable {
    
    private Looper mLooper;
    
    private final Object mLockStart = new Object();
    private final Object mLockStop = new Object();
    
    /**
     * Blocks until the new thread has prepared its Looper, so getLooper() is non-null as soon as
     * construction returns. Priorities above MAX_PRIORITY are clamped; Thread.setPriority rejects
     * values below MIN_PRIORITY.
     */
    public MusicWorker ( String name, int priority ) {
        
        Thread t = new Thread( null, this, name );
        
        t.setPriority( priority > Thread.MAX_PRIORITY ? Thread.MAX_PRIORITY : priority );
        t.start();

        // Waits for worker thread start 
        synchronized ( mLockStart ) {
            
            // Rechecked in a loop to survive spurious wakeups; an interrupt is logged and waiting
            // continues.
            while( mLooper == null) {
                
                try {
                    mLockStart.wait();
                    
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                
            }
           
        }   
    }

    public MusicWorker ( String name ) {
    	
    	this(name, Thread.NORM_PRIORITY );
    	
    }
    
    public Looper getLooper(){
        return mLooper;
    }
    
    @Override
    public void run () {
        
        // Sets up worker thread Looper
        synchronized( mLockStart ) {
            
            Looper.prepare();
            
            mLooper = Looper.myLooper();
            
            // Wakes the constructor waiting for the looper
            mLockStart.notifyAll();
        }
        
        // Runs the message loop until the looper quits
        Looper.loop();
        
        // mLooper is cleared under mLockStop, which is what releases a thread waiting in
        // stopWorker.
        synchronized( mLockStop ) {
            mLockStop.notifyAll();
            mLooper =null;
            
        }
                
        MLog.w("VMusicWorkerTag","-------------------");
        MLog.w("VMusicWorkerTag","MusicWorker Stopped");
        MLog.w("VMusicWorkerTag","-------------------");
        
    }
    
    /**
     * Blocks until the worker leaves its loop. It must not be called from the worker thread
     * itself, because the loop could never return.
     */
    public void stopWorker () {
    	
    	MLog.w("VMusicWorkerTag","stopWorker ");
        mLooper.quit();
        
        // Waits worker looper thread stop..
        synchronized( mLockStop ) {
            
            while( mLooper != null) {
                
                try {
                    mLockStop.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                
            }
            
        }
        
    }

    /**
     * Returns immediately without waiting for the thread to finish. Looper.quit discards any
     * pending messages.
     */
    public void stopWorkerNoSync () {

    	MLog.w("VMusicWorkerTag","stopWorkerNoSync ");
        if ( mLooper != null ) {
            mLooper.quit();
        }
    }    
}

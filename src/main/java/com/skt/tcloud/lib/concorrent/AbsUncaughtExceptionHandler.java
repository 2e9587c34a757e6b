/*
 * Base for uncaught-exception handlers installed either on one thread or as the process default.
 * Exceptions that the subclass's handleUncaughtExceptionHandler declines are passed to the default
 * handler captured when this class was loaded. init must run before getContext returns anything
 * but null, and destroy puts the captured handler back.
 */
package com.skt.tcloud.lib.concorrent;

import android.content.Context;

public abstract class AbsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured once at class initialization, so destroy restores whatever default existed then,
     * not one installed later.
     */
    private static final Thread.UncaughtExceptionHandler defaultUncauhtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    private Thread thread = null;
    private Context context = null;

    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context , Thread task){

        // The application context lives as long as the process, so holding it does not keep the
        // caller's own context alive.
        this.context = context.getApplicationContext();

        if(task!=null){
            thread = task;
            thread.setUncaughtExceptionHandler(this);
        } else {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

    }

    public void destroy(){
        // The process default is reset even when init only set a handler on one thread.
        Thread.setDefaultUncaughtExceptionHandler(defaultUncauhtExceptionHandler);
        if(thread!=null){
            thread.setUncaughtExceptionHandler(defaultUncauhtExceptionHandler);
        }
    }

    public Context getContext(){
        return context;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if(!handleUncaughtExceptionHandler(thread, ex)){
            defaultUncauhtExceptionHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * exception 에 대한 처리등을 진행함.
     *
     * @param thread
     * @param ex
     * @return true:exception 에 대해서 처리함 , false:exception 처리를 다른 핸들러에 전달함
     */
    protected abstract boolean handleUncaughtExceptionHandler(Thread thread, Throwable ex);
}

/*
 * Extends AsyncTask so that pre- and post-execute steps can be supplied as delegate objects
 * instead of overrides; subclasses still implement doInBackground. Each hook forwards to its
 * delegate when one is set and does nothing otherwise. Delegates should be set before execute,
 * because AsyncTask calls onPreExecute on the calling thread inside execute.
 */
package com.skt.tcloud.lib.concorrent;

import android.os.AsyncTask;

public abstract class AsyncTask2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

    private PreExecuteDelegate preExecuteDelegate;
    private PostExecuteDelegate<Result> postExecuteDelegate;

    public interface PreExecuteDelegate {
        void onPreExecute();
    }

    public interface PostExecuteDelegate<Result> {
        void onPostExecute(Result result);
    }

    public void setPreExecuteDelegate(PreExecuteDelegate preExecuteDeletgate){
        this.preExecuteDelegate = preExecuteDeletgate;
    }

    public void setPostExecuteDelegate(PostExecuteDelegate<Result> postExecuteDelegate){
        this.postExecuteDelegate = postExecuteDelegate;
    }

    protected void onPreExecute() {
        if(preExecuteDelegate!=null){
            preExecuteDelegate.onPreExecute();
        }
    }

    protected void onPostExecute(Result result) {
        if(postExecuteDelegate!=null){
            postExecuteDelegate.onPostExecute(result);
        }
    }
}

/*
 * A base async job that holds a Context and a show-loading flag, which starts as true. Its
 * prepare, complete and cancel hooks do nothing here, and the dialog-cancel hook returns false, so
 * subclasses override only the steps they use.
 */
package com.skt.tcloud.lib.concorrent;

import android.content.Context;

public abstract class ShowLoadingViewAsyncWork extends AsyncWorkExecutor.AsyncWork {
	protected Context context;
	protected boolean isShowLoadingView;
	
	public ShowLoadingViewAsyncWork(Context context) {
		this.context = context;
		this.isShowLoadingView = true;
	}
	
	@Override
	public void onPrepare() {
		
	}

	@Override
	public void onComplete() {
		
	}

	@Override
	public void onCancel() {
		
	}
	
	public void setIsShowLoadingView(boolean isShowLoadingView) {
		this.isShowLoadingView = isShowLoadingView;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	protected boolean onWheelDialogCancel() {		
		return false;
	}
}

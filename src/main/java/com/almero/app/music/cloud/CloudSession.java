/*
 * Contract a cloud storage session implements: check, read, store, reset and refresh.
 */
package com.almero.app.music.cloud;

public  interface CloudSession{	
	
	public boolean isValidSession();	
	public Object getSession();	
	public void setSession(Object session);
	public void sessionInit();
	public void refreshSession();
}

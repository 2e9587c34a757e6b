/*
 * Callback receiving a request's result object and an integer status code.
 */
package com.almero.multimedia.cloud;

public interface OnResponseCloudListener {
	public void onResponse(Object result, int status);
}

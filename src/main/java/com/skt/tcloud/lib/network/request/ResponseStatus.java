/*
 * Lets a response report its numeric code, a description and a message.
 */
package com.skt.tcloud.lib.network.request;

public interface ResponseStatus {
	public int getResponseCode();
	public String getResponseDesc();
	public String getResponseMessage();

}

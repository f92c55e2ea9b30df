/*
 * Callback receiving a boolean success result when data arrives.
 */
package com.synoria.runnable;

public interface AsyncResponse
{
	public void onDataReceivedSuccess(boolean result);
}

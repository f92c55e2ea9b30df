/*
 * Callback notified with an integer network state on connectivity changes.
 */
package com.synoria.runnable;

public interface BRInteraction
{
	public void onNetChange(int netWorkState);
}

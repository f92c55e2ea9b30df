/*
 * Runnable whose run does nothing; gesture tasks override it.
 */
package com.synoria.runnable;

public class BaseRunnable implements Runnable
{
	
	@Override
	public void run() {
		
	}
}

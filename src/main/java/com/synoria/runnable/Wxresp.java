package com.synoria.runnable;

/**
 * Callback that receives a result string.
 */
public interface Wxresp
{
	public void Wxresp(String result);
}

/*
 * Abstract Runnable that stores a string flag given to its constructor; subclasses supply run.
 */
package com.synoria.map.bean;

public abstract class ServiceRunnable implements Runnable {

	public ServiceRunnable(String flag){
		this.flag = flag;
	}
	private String flag =null;
}

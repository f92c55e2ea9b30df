/*
 * Lazily created single shared instance; the private constructor blocks other instantiation.
 */
package com.synoria.utils;

public class ChatHttpServicesImp {
	private static ChatHttpServicesImp instance;
	private ChatHttpServicesImp(){
		
	}
	public static ChatHttpServicesImp getInstance(){
		if(instance==null)
			instance = new ChatHttpServicesImp();
		return instance;
	}
}

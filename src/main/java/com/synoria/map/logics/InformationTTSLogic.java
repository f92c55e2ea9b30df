/*
 * Broadcasts text-to-speech status events to registered listeners and holds a poiId on a lazily
 * created shared instance. The listener list is static, so registering and notifying need no
 * instance.
 */
package com.synoria.map.logics;

import com.synoria.bean.DetailInfoEventBean;

import java.util.ArrayList;
import java.util.List;

public class InformationTTSLogic {
	public static InformationTTSLogic instance;
	
	public long poiId;
	
	public static InformationTTSLogic getInstance() {
		if (instance == null) {
			instance = new InformationTTSLogic();
		}
		return instance;
	}
	/**
	 * Adding a listener twice means it is called twice. Listeners must not register or unregister
	 * inside ttsStatusChanged, or the iterator throws ConcurrentModificationException.
	 */
	private static List<InformationTTSListener> listeners = new ArrayList<InformationTTSListener>();
	public static void addTTSListener(InformationTTSListener lis) {
		listeners.add(lis);
	}
	
	public static void removeTTSListener(InformationTTSListener lis) {
		listeners.remove(lis);
	}
	
	public static void notifyTTSStatusChange(DetailInfoEventBean eventBean) {
		for (InformationTTSListener listener : listeners) {
			listener.ttsStatusChanged(eventBean);
		}
	}
}

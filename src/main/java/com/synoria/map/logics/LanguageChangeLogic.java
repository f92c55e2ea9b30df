/*
 * Static registry whose notifyLanguageChange calls onChange on each registered listener in
 * registration order; the list is its only state.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class LanguageChangeLogic {
	
	private static List<LanguageChangeListener> listeners = new ArrayList<LanguageChangeLogic.LanguageChangeListener>();
	public static void addLanguageListener(LanguageChangeListener lis) {
		listeners.add(lis);
	}
	
	public static void removeLanguageListener(LanguageChangeListener lis) {
		listeners.remove(lis);
	}
	
	public static void notifyLanguageChange() {
		for (LanguageChangeListener listener : listeners) {
			listener.onChange();
		}
	}
	public interface LanguageChangeListener {
		void onChange();
	}
}

/*
 * Declares one no-argument refresh callback for implementers to supply.
 */
package com.synoria.map.adapters;

public interface RefreshGLListener {
	public void refresh();
}

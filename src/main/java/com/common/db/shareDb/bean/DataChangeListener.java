/*
 * Callback for a changed object, passed as a plain Object with no fixed type.
 */
package com.common.db.shareDb.bean;

public interface DataChangeListener {
	public void onChange(Object object);
}

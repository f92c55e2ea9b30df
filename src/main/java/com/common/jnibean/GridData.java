/*
 * Mutable holder for a version number, a byte array and a length, which default to 0, null and 0.
 */
package com.common.jnibean;

public class GridData
{
	 public int version = 0;
	public byte[] data = null;
	public int length = 0;
}

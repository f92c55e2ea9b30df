/*
 * Records a rectangle by its x and y minimum and maximum plus two timestamps, and defines equality
 * by the rectangle alone.
 */
package com.synoria.map.bean;

public class RecordWroldSnapshotBean{
	public float fxmax;
	public float fxmin;
	public float fymax;
	public float fymin;
	public long queryTime;
	public long localTime;
	/**
	 * Hashes only the four bounds with the usual multiply-by-31 chain, matching equals, so beans
	 * with the same rectangle but different times count as equal in sets and maps.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(fxmax);
		result = prime * result + Float.floatToIntBits(fxmin);
		result = prime * result + Float.floatToIntBits(fymax);
		result = prime * result + Float.floatToIntBits(fymin);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RecordWroldSnapshotBean other = (RecordWroldSnapshotBean) obj;
		// floatToIntBits compares raw bits, so NaN matches NaN while 0.0f and -0.0f do not.
		if (Float.floatToIntBits(fxmax) != Float.floatToIntBits(other.fxmax))
			return false;
		if (Float.floatToIntBits(fxmin) != Float.floatToIntBits(other.fxmin))
			return false;
		if (Float.floatToIntBits(fymax) != Float.floatToIntBits(other.fymax))
			return false;
		if (Float.floatToIntBits(fymin) != Float.floatToIntBits(other.fymin))
			return false;
		return true;
	}
	
}

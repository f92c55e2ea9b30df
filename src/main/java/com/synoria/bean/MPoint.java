package com.synoria.bean;

import java.io.Serializable;

/**
 * A point in the map engine's coordinates (x is the longitude, y the latitude).
 */
public class MPoint implements Serializable {
	public float x;
	public float y;

	public MPoint() {
	}

	public MPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MPoint)) {
			return false;
		}
		MPoint p = (MPoint) o;
		// Float.compare holds NaN equal to NaN and 0.0 unequal to -0.0. floatToIntBits in hashCode
		// does the same.
		return Float.compare(p.x, x) == 0 && Float.compare(p.y, y) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}
}

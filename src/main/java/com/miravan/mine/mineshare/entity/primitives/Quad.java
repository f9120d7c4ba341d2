/*
 * Sorts a yaw in degrees into one of four 90-degree sectors, centered on 90, 180, 270 and 0.
 */
package com.miravan.mine.mineshare.entity.primitives;

public enum Quad
{
	Q1, Q2, Q3, Q4;

	public static Quad getFromYaw(float yaw)
	{
		// A negative yaw is moved into range: -90 becomes 270, which is Q3.
		if (yaw < 0)
			yaw = 360 + yaw;

		if ((yaw > 45F) && (yaw < 135F))
			return Q1;
		if ((yaw > 135F) && (yaw < 225F))
			return Q2;
		if ((yaw > 225F) && (yaw < 315F))
			return Q3;
		if ((yaw > 315F) || (yaw < 45F))
			return Q4;

		// The tests are strict, so exact boundaries such as 45 or 135 match none and give null.
		return null;
	}
}

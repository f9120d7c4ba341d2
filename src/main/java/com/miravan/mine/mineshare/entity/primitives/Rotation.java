/*
 * Four quarter-turn rotations with indices 0 to 3. fromAngle builds the constant name from the
 * angle text, so "90" gives ROTATE_90 and other text makes valueOf throw IllegalArgumentException.
 */
package com.miravan.mine.mineshare.entity.primitives;

public enum Rotation
{
	ROTATE_0(0), ROTATE_90(1), ROTATE_180(2), ROTATE_270(3);

	private int index;

	public int index()
	{
		return index;
	}

	Rotation(int index)
	{
		this.index = index;
	}

	public static Rotation fromAngle(String angle)
	{
		return Rotation.valueOf("ROTATE_" + angle);
	}
}

/*
 * Binds one world axis to a relative axis and a sign. transform reads that relative component and
 * negates it when plus is false.
 */
package com.miravan.mine.mineshare.entity.primitives;

public class RelativeAxisTransformation
{
	private final RelativeAxis relativeAxis;
	private final boolean plus;

	public RelativeAxis getRelativeAxis()
	{
		return relativeAxis;
	}

	public boolean isPlus()
	{
		return plus;
	}

	public int transform(RelativeCoordinate c)
	{
		// For example, FORWARD with plus false turns a forward value of 3 into -3.
		if (plus)
			return c.axis(relativeAxis);
		else
			return -c.axis(relativeAxis);
	}

	public RelativeAxisTransformation(RelativeAxis relativeAxis, boolean plus)
	{
		this.relativeAxis = relativeAxis;
		this.plus = plus;
	}
}

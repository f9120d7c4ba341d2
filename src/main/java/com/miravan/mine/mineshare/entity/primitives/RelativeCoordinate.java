/*
 * Holds a fixed triple of right, forward and up values, stored by RelativeAxis.index(). Equality
 * and hashing use the array contents, so equal triples match as map or set keys.
 */
package com.miravan.mine.mineshare.entity.primitives;

import java.util.Arrays;

public class RelativeCoordinate
{
	private final int[] c = new int[3];

	public RelativeCoordinate(RelativeAxis.RelativeAxisFunction function)
	{
		// The function is called once per relative axis, in enum order.
		for (RelativeAxis axis : RelativeAxis.values())
			c[axis.index()] = function.process(axis);
	}

	public int axis(RelativeAxis axis)
	{
		return c[axis.index()];
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RelativeCoordinate that = (RelativeCoordinate) o;
		return Arrays.equals(c, that.c);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(c);
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("(");
		for (RelativeAxis axis : RelativeAxis.values())
		{
			// A comma goes before every axis except index 0, giving for example
			// (RIGHT:1,FORWARD:2,UP:0).
			if (axis.index() != 0)
				b.append(",");
			b.append(axis.name());
			b.append(":");
			b.append(axis(axis));
		}
		b.append(")");
		return b.toString();
	}
}

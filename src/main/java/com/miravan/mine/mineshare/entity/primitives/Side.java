/*
 * MIN and MAX choose the lower or higher of two values on an axis, which selects a box corner.
 * allSides walks the eight corner combinations.
 */
package com.miravan.mine.mineshare.entity.primitives;

public enum Side
{
	MIN(0), MAX(1);

	private int index;

	Side(int index)
	{
		this.index = index;
	}

	public int index()
	{
		return index;
	}

	public int getSide(Coordinate a, Coordinate b, Axis axis)
	{
		return getSide(a.axis(axis), b.axis(axis));
	}

	/**
	 * MAX returns the larger value and MIN the smaller: with 3 and 7, MAX gives 7.
	 */
	public int getSide(int a, int b)
	{
		if (Side.MAX.equals(this))
		{
			return Math.max(a, b);
		}
		return Math.min(a, b);
	}

	public Side opposite()
	{
		if (Side.MAX.equals(this))
			return Side.MIN;
		else
			return Side.MAX;
	}

	/**
	 * Order is X outermost and Z innermost: (MIN,MIN,MIN), then (MIN,MIN,MAX), and so on. One
	 * array is reused and overwritten, so a callback must copy it to keep it. Returning false ends
	 * all three loops.
	 */
	public static void allSides(SideAxisFunction sideAxisFunction)
	{
		final Side[] sides = new Side[3];

		for (Side xSide : Side.values())
		{
			sides[0] = xSide;
			for (Side ySide : Side.values())
			{
				sides[1] = ySide;
				for (Side zSide : Side.values())
				{
					sides[2] = zSide;
					if (!sideAxisFunction.iterate(sides))
						return;
				}
			}
		}
	}

	public interface SideAxisFunction
	{
		boolean iterate(Side[] sides);
	}
}

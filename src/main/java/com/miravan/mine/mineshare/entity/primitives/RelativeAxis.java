/*
 * Names the three axes relative to the viewer and fixes each one's array slot, 0 to 2.
 * RelativeAxisFunction supplies one value per axis.
 */
package com.miravan.mine.mineshare.entity.primitives;

public enum RelativeAxis
{
	RIGHT(0), FORWARD(1), UP(2);

	public int index()
	{
		return index;
	}

	private int index;
	RelativeAxis(int index)
	{
		this.index = index;
	}

	public interface RelativeAxisFunction
	{
		int process(RelativeAxis axis);
	}
}

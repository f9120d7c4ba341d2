/*
 * Converts offsets given relative to a facing quadrant into world offsets. The static table maps
 * each Quad and world axis to a relative axis and a sign. Y is always UP with a positive sign; X
 * and Z take RIGHT or FORWARD with a sign that depends on the quadrant. toWorldDeltaCoordinate
 * applies the table directly. changeBox uses it to move one corner of a box while the opposite
 * corner stays put.
 */
package com.miravan.mine.mineshare.entity.primitives;

import java.util.EnumMap;
import java.util.Map;

public class RelativeTransformation
{
	private static final Map<Quad, Map<Axis, RelativeAxisTransformation>> transformationMatrix;
	static
	{
		transformationMatrix = new EnumMap<>(Quad.class);
		for (Quad quad : Quad.values())
		{
			Map<Axis, RelativeAxisTransformation> axisTransformation = new EnumMap<>(Axis.class);
			transformationMatrix.put(quad, axisTransformation);
			// Y maps the same way in every quadrant.
			axisTransformation.put(Axis.Y, new RelativeAxisTransformation(RelativeAxis.UP, true));
			switch (quad)
			{
				case Q1:
					// In Q1, forward 1 becomes X -1 and right 1 becomes Z -1.
					axisTransformation.put(Axis.Z, new RelativeAxisTransformation(RelativeAxis.RIGHT, false));
					axisTransformation.put(Axis.X, new RelativeAxisTransformation(RelativeAxis.FORWARD, false));
					break;
				case Q2:
					axisTransformation.put(Axis.Z, new RelativeAxisTransformation(RelativeAxis.FORWARD, false));
					axisTransformation.put(Axis.X, new RelativeAxisTransformation(RelativeAxis.RIGHT, true));
					break;
				case Q3:
					axisTransformation.put(Axis.X, new RelativeAxisTransformation(RelativeAxis.FORWARD, true));
					axisTransformation.put(Axis.Z, new RelativeAxisTransformation(RelativeAxis.RIGHT, true));
					break;
				case Q4:
					axisTransformation.put(Axis.Z, new RelativeAxisTransformation(RelativeAxis.FORWARD, true));
					axisTransformation.put(Axis.X, new RelativeAxisTransformation(RelativeAxis.RIGHT, false));
					break;
				default:
					break;
			}
		}
	}

	public static Box changeBox(Quad quad, Box box, RelativeCoordinate c, boolean expand)
	{
		// Axes with a zero offset keep MIN. On those axes the moved corner takes the min side and
		// the fixed corner the max side, and the shift there is 0.
		final Side[] sides = new Side[3];
		sides[0] = Side.MIN;
		sides[1] = Side.MIN;
		sides[2] = Side.MIN;
		final Map<Axis, RelativeAxisTransformation> axisTransformation = transformationMatrix.get(quad);

		final Coordinate plus = new Coordinate(axis ->
		{
			final RelativeAxisTransformation axisTran = axisTransformation.get(axis);
			int value = c.axis(axisTran.getRelativeAxis());
			if (value == 0)
				return 0;

			int result = value;
			// A positive relative value picks the MAX face and a negative one the MIN face. When
			// the mapping negates, both the face and the shift are flipped. Example: in Q4, RIGHT
			// 2 maps to X with plus false, so the face becomes MIN and the shift -2. With expand
			// true the box grows by 2 toward -X.
			Side side = value > 0 ? Side.MAX : Side.MIN;
			if (!axisTran.isPlus())
			{
				side = side.opposite();
				result = -result;
			}
			// With expand false the shift is reversed, so the same input shrinks instead of
			// grows.
			if (!expand)
				result = -result;

			sides[axis.index()] = side;

			return result;
		});

		// The moved corner takes the chosen face on each axis and the fixed corner takes the
		// opposite face, so only the chosen faces shift.
		Coordinate movedCorner = box.extreme(sides[0], sides[1], sides[2]);
		Coordinate fixedCorner = box.extreme(sides[0].opposite(), sides[1].opposite(), sides[2].opposite());
		return new Box(movedCorner.plus(plus), fixedCorner);
	}

	public static Coordinate toWorldDeltaCoordinate(Quad quad, RelativeCoordinate c)
	{
		final Map<Axis, RelativeAxisTransformation> axisTransformation = transformationMatrix.get(quad);
		// In Q2, forward 1 gives Z -1, and X takes the right value unchanged.
		return new Coordinate(axis ->
		{
			final RelativeAxisTransformation axisTran = axisTransformation.get(axis);
			return axisTran.transform(c);
		});
	}
}

/*
 * Holds a quarter-turn rotation about Y and one flip flag per axis, and applies them to
 * coordinates within a box, to whole boxes and to block faces. Each axis is first mirrored against
 * box.lastRel when its flag is set; then X and Z are swapped and mirrored according to the
 * rotation, while Y is only flipped. The copy constructor gives an independent copy of the
 * rotation and flags.
 */
package com.miravan.mine.mineshare.entity.primitives;

import org.bukkit.block.BlockFace;

public class Transformation
{
	public static final Transformation NO_TRANSFORM = new Transformation();

	private Rotation rotation;
	private boolean[] flip = new boolean[3];

	public Box transform(Box box)
	{
		// The new box is built from the two transformed corners.
		return new Box(transform(box.minExtreme(), box), transform(box.maxExtreme(), box));
	}

	/**
	 * Mirrors the face offset along the flipped axes, then rotates it around Y, as for positions.
	 * Returns the first BlockFace with matching offsets, or null if none matches.
	 */
	public BlockFace transform(BlockFace face)
	{
		final Coordinate mod = new Coordinate(face.getModX(), face.getModY(), face.getModZ());
		// A face offset has no extent, so flipping it is plain negation rather than mirroring
		// against a box.
		final Coordinate c = new Coordinate(axis -> flip[axis.index()] ? -mod.axis(axis) : mod.axis(axis));
		final Coordinate result = new Coordinate(axis ->
		{
			switch (axis)
			{
				case X:
					// ROTATE_90 sends offset (1,0,0), which is EAST, to X 0 and Z -1, which is
					// NORTH.
					switch (rotation)
					{
						case ROTATE_0:
							return c.axis(Axis.X);
						case ROTATE_90:
							return c.axis(Axis.Z);
						case ROTATE_180:
							return -c.axis(Axis.X);
						case ROTATE_270:
						default:
							return -c.axis(Axis.Z);
					}
				case Z:
					switch (rotation)
					{
						case ROTATE_0:
							return c.axis(Axis.Z);
						case ROTATE_90:
							return -c.axis(Axis.X);
						case ROTATE_180:
							return -c.axis(Axis.Z);
						case ROTATE_270:
						default:
							return c.axis(Axis.X);
					}
				case Y:
				default:
					return c.axis(Axis.Y);
			}
		});

		// Returns the first face in BlockFace.values() order whose three offsets match.
		for (BlockFace bf : BlockFace.values())
			if (bf.getModX() == result.axis(Axis.X) &&
				bf.getModY() == result.axis(Axis.Y) &&
				bf.getModZ() == result.axis(Axis.Z))
				return bf;
		return null;
	}

	public Coordinate transform(Coordinate c, Box box)
	{
		return new Coordinate(axis ->
		{
			switch (axis)
			{
				case X:
					switch (rotation)
					{
						case ROTATE_0:
							return flip(c, box, Axis.X);
						case ROTATE_90:
							return flip(c, box, Axis.Z);
						case ROTATE_180:
							// Subtracting from box.lastRel(axis) mirrors the value along that
							// axis. With no flips, ROTATE_90 gives X = c.z and Z = lastRel(X) -
							// c.x.
							return box.lastRel(Axis.X) - flip(c, box, Axis.X);
						case ROTATE_270:
						default:
							return box.lastRel(Axis.Z) - flip(c, box, Axis.Z);
					}
				case Z:
					switch (rotation)
					{
						case ROTATE_0:
							return flip(c, box, Axis.Z);
						case ROTATE_90:
							return box.lastRel(Axis.X) - flip(c, box, Axis.X);
						case ROTATE_180:
							return box.lastRel(Axis.Z) - flip(c, box, Axis.Z);
						case ROTATE_270:
						default:
							return flip(c, box, Axis.X);
					}
				case Y:
				default:
					return flip(c, box, Axis.Y);
			}
		});
	}

	/**
	 * With the flag set the value is mirrored: lastRel 4 and value 1 give 3.
	 */
	private int flip(Coordinate c, Box box, Axis axis)
	{
		if (flip[axis.index()])
			return box.lastRel(axis) - c.axis(axis);
		return c.axis(axis);
	}

	public Transformation()
	{
		rotation = Rotation.ROTATE_0;
		for (Axis axis : Axis.values())
			flip[axis.index()] = false;
	}

	public Transformation(Transformation transformation)
	{
		this.rotation = transformation.rotation;
		// The flags are copied one by one, so the new array is separate from the source's.
		for (Axis axis : Axis.values())
			this.flip[axis.index()] = transformation.flip[axis.index()];
	}

	public void reset()
	{
		this.rotation = Rotation.ROTATE_0;
		for (Axis axis : Axis.values())
			this.flip[axis.index()] = false;
	}

	public Rotation getRotation()
	{
		return rotation;
	}

	public void setRotation(Rotation rotation)
	{
		this.rotation = rotation;
	}

	public boolean isFlip(Axis axis)
	{
		return flip[axis.index()];
	}

	public void setFlip(Axis axis, boolean flip)
	{
		this.flip[axis.index()] = flip;
	}
}

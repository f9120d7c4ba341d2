/*
 * Copies the blocks of a world box into a 3-D array indexed x, y, z from zero, and writes them
 * back at a given corner through a Transformation. The byte form holds three int dimensions,
 * followed by every cell in x, y, z order. Each cell is either a single int 0 for an empty cell or
 * the BlockData's own serialized form. A null cell marks a skipped material. On restore, a null
 * cell leaves the target block alone or sets it to flushTo.
 */
package com.miravan.mine.mineshare.entity.area;

import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Transformation;

import java.nio.ByteBuffer;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class AreaCopy {

	/**
	 * Always relative: from (0,0,0) to each length minus one, whatever world position was copied.
	 */
	final Box box;

	final BlockData[][][] blockData;

	public byte[] serialize() {
		// The 12 bytes hold the three dimension ints. A 2x1x2 copy with all cells null takes 12 +
		// 4*4 = 28 bytes.
		int size = 12;

		for (int i = 0; i < blockData.length; i++) {
			for (int j = 0; j < blockData[i].length; j++) {
				for (int k = 0; k < blockData[i][j].length; k++) {
					if (blockData[i][j][k] == null) {
						size += 4; // Null block means a single integer zero.
					} else {
						size += blockData[i][j][k].getSerialSize();
					}
				}
			}
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(size);

		byteBuffer.putInt(blockData.length);
		// Only the first row's lengths are written, so the array must be rectangular, as both
		// constructors build it.
		byteBuffer.putInt(blockData[0].length);
		byteBuffer.putInt(blockData[0][0].length);

		for (int i = 0; i < blockData.length; i++) {
			for (int j = 0; j < blockData[i].length; j++) {
				for (int k = 0; k < blockData[i][j].length; k++) {
					if (blockData[i][j][k] == null) {
						byteBuffer.putInt(0); // Null block means a single integer zero.
					} else {
						blockData[i][j][k].serialize(byteBuffer);
					}
				}
			}
		}

		return byteBuffer.array();
	}

	public AreaCopy(byte[] data) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);

		int lenX = byteBuffer.getInt();
		int lenY = byteBuffer.getInt();
		int lenZ = byteBuffer.getInt();

		blockData = new BlockData[lenX][lenY][lenZ];

		this.box = new Box(new Coordinate(0, 0, 0),
				new Coordinate(lenX - 1, lenY - 1, lenZ - 1));

		for (int i = 0; i < blockData.length; i++) {
			for (int j = 0; j < blockData[i].length; j++) {
				for (int k = 0; k < blockData[i][j].length; k++) {
					int intValue = byteBuffer.getInt();

					// Decoding relies on a BlockData record never starting with int 0; otherwise a
					// real block would be read as empty.
					if (intValue == 0) {
						// Null block means a single integer zero.
						// Do nothing. All blocks are nulls by default.
					} else {
						// This is not null block data. Need to reposition back.
						byteBuffer.position(byteBuffer.position() - 4);

						blockData[i][j][k] = BlockData.deserialize(byteBuffer);
					}
				}
			}
		}
	}

	public Box getRelativeBox() {
		return box;
	}

	public AreaCopy(World world, Box box, Set<Material> excludedMaterials) {
		blockData = new BlockData[box.length(Axis.X)][box.length(Axis.Y)][box.length(Axis.Z)];

		Coordinate min = box.minExtreme();
		Coordinate max = box.maxExtreme();

		// The loops run in world coordinates from min to max inclusive, and the array index is the
		// offset from min.
		for (int i = min.axis(Axis.X); i <= max.axis(Axis.X); i++) {
			for (int j = min.axis(Axis.Y); j <= max.axis(Axis.Y); j++) {
				for (int k = min.axis(Axis.Z); k <= max.axis(Axis.Z); k++) {
					Block block = world.getBlockAt(i, j, k);

					// A null excludedMaterials set copies every block.
					if (excludedMaterials != null && excludedMaterials.contains(block.getType())) {
						// This block's material is excluded. Put null and move on.
						blockData[i - min.axis(Axis.X)][j - min.axis(Axis.Y)][k - min.axis(Axis.Z)] = null;
					} else {
						// This block is either without restriction, or not excluded. Persist it.
						blockData[i - min.axis(Axis.X)][j - min.axis(Axis.Y)][k - min.axis(Axis.Z)] = new BlockData(block);
					}
				}
			}
		}

		this.box = new Box(new Coordinate(0, 0, 0),
				new Coordinate(axis -> box.lastRel(axis)));
	}

	/**
	 * Each cell is mapped by the transformation within the relative box, then offset by
	 * lowerCorner. With a transformation that returns the cell unchanged and lowerCorner
	 * (100,64,200), cell (1,0,2) lands at (101,64,202).
	 */
	public void restore(World world, Coordinate lowerCorner, Transformation transformation, Material flushTo) {
		for (int i = 0; i < blockData.length; i++) {
			for (int j = 0; j < blockData[i].length; j++) {
				for (int k = 0; k < blockData[i][j].length; k++) {
					Coordinate targetCoordinate = lowerCorner.plus(transformation.transform(
							new Coordinate(i, j, k), box));

					Block block = world.getBlockAt(targetCoordinate.axis(Axis.X), targetCoordinate.axis(Axis.Y),
							targetCoordinate.axis(Axis.Z));

					if (blockData[i][j][k] != null) {
						blockData[i][j][k].restoreTo(block, transformation);
					} else if (flushTo != null) {
						block.setType(flushTo);
					}
				}
			}
		}
	}

}

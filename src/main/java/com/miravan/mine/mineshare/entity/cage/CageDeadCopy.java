/*
 * Holds a box, its stored original blocks and a set of materials, and converts them to and from a
 * flat binary layout in a ByteBuffer. getSize must equal exactly what serialize writes, because
 * callers allocate buffers of that size. The static restore reads the same layout back. It then
 * walks the box in CageBoxIterator order and puts a stored block back only where the world
 * currently holds one of the toReplace materials.
 */
package com.miravan.mine.mineshare.entity.cage;

import com.miravan.mine.mineshare.entity.area.BlockData;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Transformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Stored copy
 */
public class CageDeadCopy {

    private final Box box;
    private final BlockData[] blockData;
    private final Set<Material> toReplace;

    public Set<Material> getToReplace() {
        return toReplace;
    }

    public Box getBox() {
        return box;
    }

    public BlockData[] getBlockData() {
        return blockData;
    }

    public int getSize() {
        // The fixed 32 bytes are the header of two counts and the min and max corners as 4-byte
        // ints; each material adds its UTF-8 name plus a 4-byte length, so a 5-byte name takes 9
        // bytes.
        int contentSize = 0;
        for (BlockData data : blockData) {
            contentSize += data.getSerialSize();
        }
        for (Material material : toReplace) {
            contentSize += material.name().getBytes(StandardCharsets.UTF_8).length + 4;
        }
        return 32 + contentSize;
    }

    public void serialize(ByteBuffer byteBuffer) {
        // Layout: block count, material count, min corner, max corner, material names, then block
        // data; restore reads it back in the same order.
        byteBuffer.putInt(blockData.length);
        byteBuffer.putInt(toReplace.size());
        for (Axis axis : Axis.values()) {
            byteBuffer.putInt(box.minExtreme().axis(axis));
        }
        for (Axis axis : Axis.values()) {
            byteBuffer.putInt(box.maxExtreme().axis(axis));
        }
        for (Material material : toReplace) {
            byte[] data = material.name().getBytes(StandardCharsets.UTF_8);
            // A length prefix is written before each name, so restore knows how many bytes to
            // read.
            byteBuffer.putInt(data.length);
            byteBuffer.put(data);
        }
        for (BlockData data : blockData) {
            data.serialize(byteBuffer);
        }
    }

    public static void restore(World world, ByteBuffer byteBuffer) {
        int blockDataLength = byteBuffer.getInt();
        int toReplaceSize = byteBuffer.getInt();
        // Each constructor call reads ints for its axes, matching the per-axis writes in
        // serialize.
        Coordinate minExtreme = new Coordinate(axis -> byteBuffer.getInt());
        Coordinate maxExtreme = new Coordinate(axis -> byteBuffer.getInt());
        Set<Material> toReplace = new HashSet<>();
        for (int i = 0; i < toReplaceSize; i++) {
            byte[] materialName = new byte[byteBuffer.getInt()];
            byteBuffer.get(materialName);
            // Material.valueOf throws for an unknown name, which aborts this restore.
            toReplace.add(Material.valueOf(new String(materialName, StandardCharsets.UTF_8)));
        }
        BlockData[] data = new BlockData[blockDataLength];
        for (int i = 0; i < blockDataLength; i++) {
            data[i] = BlockData.deserialize(byteBuffer);
        }
        CageDeadCopy cageDeadCopy = new CageDeadCopy(new Box(minExtreme, maxExtreme), data, toReplace);
        // The BlockData array was filled in CageBoxIterator slot order, so walking the box the
        // same way pairs each index with its block.
        new CageBoxIterator(cageDeadCopy.getBox()) {
            @Override
            public void iterate(int toIndex, Coordinate coordinate) {
                Block block = coordinate.toBlock(world);
                // Blocks of any other material are left untouched.
                if (cageDeadCopy.getToReplace().contains(block.getType())) {
                    cageDeadCopy.getBlockData()[toIndex].restoreTo(block, new Transformation());
                }
            }
        };
    }

    protected CageDeadCopy(Box box, BlockData[] data, Set<Material> toReplace) {
        this.box = box;
        this.blockData = data;
        this.toReplace = toReplace;
    }

}

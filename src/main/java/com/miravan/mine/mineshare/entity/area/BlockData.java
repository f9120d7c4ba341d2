/*
 * Holds one block's material and block data string, taken from a world Block or read from a
 * ByteBuffer, and writes them back to a block. The serialized form is a 4-byte length and the
 * UTF-8 data string, then a 4-byte length and the UTF-8 material name. restoreTo applies the
 * stored data and turns a directional block's facing with the given transformation.
 */
package com.miravan.mine.mineshare.entity.area;

import com.miravan.mine.mineshare.MineShareException;
import com.miravan.mine.mineshare.entity.primitives.Transformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Directional;

public class BlockData {

    private final Material material;

    private final String data;

    /**
     * Data comes before material, the order deserialize reads back; the buffer needs getSerialSize
     * bytes remaining.
     */
    public void serialize(ByteBuffer buffer) {
        buffer.putInt(data.getBytes(StandardCharsets.UTF_8).length);
        buffer.put(data.getBytes(StandardCharsets.UTF_8));
        buffer.putInt(material.name().getBytes(StandardCharsets.UTF_8).length);
        buffer.put(material.name().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Material.valueOf throws IllegalArgumentException for a name that is not a Material.
     */
    public static BlockData deserialize(ByteBuffer buffer) {
        byte[] dataArray = readBytes(buffer, buffer.getInt());
        byte[] materialArray = readBytes(buffer, buffer.getInt());

        String data = new String(dataArray, StandardCharsets.UTF_8);
        String materialName = new String(materialArray, StandardCharsets.UTF_8);
        return new BlockData(Material.valueOf(materialName), data);
    }

    /**
     * A negative length or one beyond the remaining bytes is rejected before the array is
     * allocated.
     */
    private static byte[] readBytes(ByteBuffer buffer, int length) {
        if (length < 0 || length > buffer.remaining()) {
            throw new MineShareException("Corrupted data.");
        }
        byte[] array = new byte[length];
        buffer.get(array);
        return array;
    }

    /**
     * Counts the same bytes serialize writes: for data "minecraft:stone" (15 bytes) and material
     * STONE (5 bytes) it gives 4 + 15 + 4 + 5 = 28.
     */
    public int getSerialSize() {
        return 4 + data.getBytes(StandardCharsets.UTF_8).length + 4 + material.name().getBytes(StandardCharsets.UTF_8).length;
    }

    private BlockData(Material type, String data) {
        this.material = type;
        this.data = data;
    }

    public BlockData(Block block) {
        material = block.getType();
        data = block.getBlockData().getAsString();
    }

    /**
     * The type is set first, then the parsed data; a facing is turned by the transformation and
     * the data set again.
     */
    public void restoreTo(Block block, Transformation transformation) {
        block.setType(material);
        org.bukkit.block.data.BlockData blockData = Bukkit.getServer().createBlockData(data);
        block.setBlockData(blockData);
        if (blockData instanceof Directional) {
            Directional directional = (Directional) blockData;
            directional.setFacing(transformation.transform(directional.getFacing()));
            block.setBlockData(directional);
        }
    }
}

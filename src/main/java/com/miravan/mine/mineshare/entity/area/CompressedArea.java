/*
 * Holds a captured box of blocks as a palette of material names and a palette of block data
 * strings, plus one fixed-width index per block of a reduced box within the original box, and
 * writes them back into a world. Each buffer starts with a 16-byte header of signature, data type,
 * size and checksum; type 18 is the raw layout and type 19 is the same layout with everything
 * after the header deflated. The constructor takes either, inflates type 19 into a type 18 buffer,
 * then reads the four box corners and both palettes and checks the entries fit the remaining
 * bytes. restore walks the entries from areaIndex, and getByteBuffer gives the type 19 form.
 */
package com.miravan.mine.mineshare.entity.area;

import com.miravan.mine.mineshare.MineShareException;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Transformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Directional;

public class CompressedArea {

    /**
     * The first int of every buffer must equal this value.
     */
    private final static int SIGNATURE = 0;

    /**
     * An entry's material number i refers to materialIndex[i - 1]; 0 means no stored block.
     */
    private final Material[] materialIndex;

    private final String[] dataIndex;

    /**
     * In world coordinates; only blocks inside it have entries in the buffer.
     */
    private final Box reducedBox;

    private final Box originalBox;

    /**
     * originalBox moved so its min corner is (0,0,0).
     */
    private final Box relativeOriginalBox;

    /**
     * Holds the type 18 layout whatever the input type; restore moves its position.
     */
    private final ByteBuffer byteBuffer;

    /**
     * Offset of the first entry, just after both palettes.
     */
    private final int areaIndex;

    /**
     * Width in bytes of each entry, read big-endian by getLong.
     */
    private final int bytesForBoxEntry;

    private final int checksum;
    /**
     * Uncompressed length of the buffer, taken from the header.
     */
    private final int size;

    public ByteBuffer getByteBuffer() {
        // The output gets the raw buffer's capacity; if the deflated stream doesn't fit, the raw
        // buffer is returned instead.
        ByteBuffer deflatedByteBuffer = ByteBuffer.allocate(byteBuffer.capacity());
        deflatedByteBuffer.putInt(SIGNATURE); // Signature
        deflatedByteBuffer.putInt(19); // Deflated data type
        deflatedByteBuffer.putInt(this.size);
        deflatedByteBuffer.putInt(this.checksum);

        // Starts the input after the 16-byte header, so only the body is deflated while the header
        // is written uncompressed.
        byteBuffer.position(4 + 4 + 4 + 4);

        Deflater deflater = new Deflater();
        deflater.setInput(byteBuffer);
        deflater.finish();
        deflater.deflate(deflatedByteBuffer);
        // finished is false when the output buffer filled before the whole stream was written.
        if (deflater.finished()) {
            Bukkit.getServer().getLogger().info("The area has been deflated " + byteBuffer.capacity() + "->" + deflatedByteBuffer.position());
            deflater.end();

            // Copies just the written bytes into a buffer of exactly that length.
            int finalSize = deflatedByteBuffer.position();
            deflatedByteBuffer.limit(finalSize);
            deflatedByteBuffer.position(0);
            ByteBuffer newBuffer = ByteBuffer.allocate(finalSize);
            newBuffer.put(deflatedByteBuffer);
            return newBuffer;
        } else {
            deflater.end();
            return byteBuffer;
        }
    }

    public Box getRelativeOriginalBox() {
        return relativeOriginalBox;
    }

    public Box getOriginalBox(){
        return originalBox;
    }

    /**
     * Reading starts at position 0 whatever the buffer's current position.
     */
    public static CompressedArea fromBuffer(ByteBuffer buffer) {
        return new CompressedArea(buffer);
    }

    /**
     * AreaUndo calls this with null excludedMaterials.
     */
    public static CompressedArea fromWorld(World world, Box box, Set<Material> excludedMaterials) {
        return (new AreaSerializer(world, box, excludedMaterials)).createCompressedArea();
    }

    private CompressedArea(ByteBuffer byteBuffer) {
        byteBuffer.position(0);
        int signature = byteBuffer.getInt();
        if (signature != SIGNATURE) {
            throw new MineShareException("Wrong signature");
        }
        // Only the low byte of the type field is compared.
        int dataType = byteBuffer.getInt() & 0xFF;

        this.size = byteBuffer.getInt();
        this.checksum = byteBuffer.getInt();

        if (dataType == 19) {
            // Deflate cannot expand its input by more than 1032:1
            long maxInflatedSize = 4L + 4 + 4 + 4 + (long) byteBuffer.remaining() * 1032;
            // The size must cover at least the 16-byte header, and no more than the input could
            // inflate to.
            if (this.size < 4 + 4 + 4 + 4 || this.size > maxInflatedSize) {
                throw new MineShareException("Wrong data size.");
            }
            Inflater inflater = new Inflater();
            inflater.setInput(byteBuffer);
            this.byteBuffer = ByteBuffer.allocate(this.size);
            this.byteBuffer.putInt(signature);
            // The rebuilt header says type 18, so the buffer matches the raw layout.
            this.byteBuffer.putInt(18);
            this.byteBuffer.putInt(this.size);
            this.byteBuffer.putInt(this.checksum);
            try {
                inflater.inflate(this.byteBuffer);
                // Reading continues right after the header, however many bytes were inflated.
                this.byteBuffer.position(16);
            } catch (DataFormatException e) {
                throw new MineShareException("Can't inflate the data: " + e.getMessage());
            } finally {
                inflater.end();
            }
        } else if (dataType == 18) {
            // The caller's buffer is used as is, so later reads move its position.
            this.byteBuffer = byteBuffer;
        } else {
            throw new MineShareException("Unknown data type.");
        }

        // Each corner takes one int per axis, in the order the Coordinate constructor asks; the
        // order is original min, original max, reduced min, reduced max.
        Coordinate minOriginal = new Coordinate(axis -> this.byteBuffer.getInt());
        Coordinate maxOriginal = new Coordinate(axis -> this.byteBuffer.getInt());
        Coordinate minReduced = new Coordinate(axis -> this.byteBuffer.getInt());
        Coordinate maxReduced = new Coordinate(axis -> this.byteBuffer.getInt());
        this.reducedBox = new Box(minReduced, maxReduced);
        this.originalBox = new Box(minOriginal, maxOriginal);
        this.relativeOriginalBox = new Box(new Coordinate(0, 0, 0), this.originalBox.maxExtreme().minus(this.originalBox.minExtreme()));

        int materialIndexSize = this.byteBuffer.getInt();
        byte materialLengthBytes = this.byteBuffer.get();
        // A count larger than the remaining bytes is rejected before the array is allocated.
        checkCount(this.byteBuffer, materialIndexSize);
        this.materialIndex = new Material[materialIndexSize];
        for (int i = 0; i < materialIndexSize; i++) {
            // materialLengthBytes is how many bytes each length prefix uses, read big-endian by
            // getLong.
            byte[] materialArray = readBytes(this.byteBuffer, getLong(this.byteBuffer, materialLengthBytes));
            this.materialIndex[i] = Material.valueOf(new String(materialArray, StandardCharsets.UTF_8));
        }

        int dataIndexSize = this.byteBuffer.getInt();
        byte dataLengthBytes = this.byteBuffer.get();
        checkCount(this.byteBuffer, dataIndexSize);
        this.dataIndex = new String[dataIndexSize];
        for (int i = 0; i < dataIndexSize; i++) {
            byte[] dataArray = readBytes(this.byteBuffer, getLong(this.byteBuffer, dataLengthBytes));
            this.dataIndex[i] = new String(dataArray, StandardCharsets.UTF_8);
        }

        // Entries store materialIn * dataIndexSize + dataIn with materialIn from 1 to
        // materialIndexSize, so every value is below (materialIndexSize + 1) * dataIndexSize; with
        // 3 materials and 4 data strings that bound is 16.
        this.bytesForBoxEntry = AreaSerializer.computeBytesForMaxValue((materialIndexSize+1) * dataIndexSize);
        this.areaIndex = this.byteBuffer.position();

        // Checks that the reduced box's entries fit in the bytes left, axis by axis; since the
        // product is checked after each step it stays within remaining and can't overflow a long.
        // A 10 by 5 by 10 box at 2 bytes per entry needs 1000 bytes.
        long remaining = this.byteBuffer.remaining();
        long entries = 1;
        for (Axis axis : Axis.values()) {
            long length = (long) this.reducedBox.maxExtreme().axis(axis) - this.reducedBox.minExtreme().axis(axis) + 1;
            if (length < 0 || length > remaining) {
                throw new MineShareException("Corrupted data.");
            }
            entries *= length;
            if (entries > remaining || entries * this.bytesForBoxEntry > remaining) {
                throw new MineShareException("Corrupted data.");
            }
        }
    }

    /**
     * Rejects a negative count or one beyond the remaining bytes.
     */
    private static void checkCount(ByteBuffer byteBuffer, int count) {
        if (count < 0 || count > byteBuffer.remaining()) {
            throw new MineShareException("Corrupted data.");
        }
    }

    /**
     * The length is checked before the cast to int, so a long length that is too large never
     * reaches the allocation.
     */
    private static byte[] readBytes(ByteBuffer byteBuffer, long length) {
        if (length < 0 || length > byteBuffer.remaining()) {
            throw new MineShareException("Corrupted data.");
        }
        byte[] array = new byte[(int) length];
        byteBuffer.get(array);
        return array;
    }

    /**
     * Puts the area back where it was captured, untransformed, at the original box's min corner.
     */
    public void restore(World world, Material replaceWith) {
        this.restore(world, this.originalBox.minExtreme(), new Transformation(), replaceWith);
    }

    public Box getReducedBox() {
        return reducedBox;
    }

    /**
     * Walks every block of the original box in Y, X, Z order, which must match the order entries
     * were written; blocks outside the reduced box and left-out blocks get replaceWith, or keep the
     * world's block when it is null.
     */
    public void restore(World world, Coordinate anchor, Transformation transformation, Material replaceWith) {
        Coordinate relativeMax = this.relativeOriginalBox.maxExtreme();
        // The reduced box in coordinates relative to the original box's min corner.
        Coordinate minReducedBox = this.reducedBox.minExtreme().minus(originalBox.minExtreme());
        Coordinate maxReducedBox = this.reducedBox.maxExtreme().minus(originalBox.minExtreme());

        // The transformation maps positions within these relative bounds, so a flip or rotation
        // stays inside the area.
        Box box = new Box(new Coordinate(0, 0, 0), relativeMax);


        // Rewinds to the first entry, so restore can be called more than once on the same area.
        this.byteBuffer.position(this.areaIndex);
        for (int by = 0; by <= relativeMax.axis(Axis.Y); by++) {
            for (int bx = 0; bx <= relativeMax.axis(Axis.X); bx++) {
                for (int bz = 0; bz <= relativeMax.axis(Axis.Z); bz++) {
                    Coordinate relativeCoordinate = new Coordinate(bx, by, bz);

                    Material blockMaterial = replaceWith;
                    String blockData = null;

                    // Only blocks inside the reduced box have entries in the buffer
                    if (bx >= minReducedBox.axis(Axis.X) && by >= minReducedBox.axis(Axis.Y) && bz >= minReducedBox.axis(Axis.Z) &&
                            bx <= maxReducedBox.axis(Axis.X) && by <= maxReducedBox.axis(Axis.Y) && bz <= maxReducedBox.axis(Axis.Z)) {
                        // Each entry is read in loop order, one per block of the reduced box.
                        int materialDataIndex = (int) getLong(this.byteBuffer, this.bytesForBoxEntry);
                        if (materialDataIndex != 0) {// 0 keeps the replacement material
                            if (materialDataIndex < 0 || this.dataIndex.length == 0) {
                                throw new MineShareException("Corrupted data.");
                            }
                            // With 4 data strings an entry of 9 gives materialIn 2 and dataIn 1,
                            // so materialIndex[1] and dataIndex[1]; dataIn always lands from 0 to
                            // dataIndex.length - 1.
                            int materialIn = materialDataIndex / this.dataIndex.length;
                            if (materialIn < 1 || materialIn > this.materialIndex.length) {
                                throw new MineShareException("Corrupted data.");
                            }
                            int dataIn = materialDataIndex - (materialIn * this.dataIndex.length);

                            blockMaterial = this.materialIndex[materialIn - 1];
                            blockData = this.dataIndex[dataIn];
                        }
                    }
                    // The target block is the anchor plus the transformed relative position.
                    Coordinate targetCoordinate = anchor.plus(transformation.transform(relativeCoordinate, box));
                    Block existingBlock = targetCoordinate.toBlock(world);

                    this.restoreTo(existingBlock, blockMaterial, blockData, transformation);
                }
            }
        }
    }

    private void restoreTo(Block existingBlock, Material blockMaterial, String blockData, Transformation transformation) {
        // A null replacement leaves the world's block as it is.
        if (blockMaterial == null) {
            return;
        }
        existingBlock.setType(blockMaterial);
        // blockData is null outside the reduced box and for zero entries, so only the material is
        // set there.
        if (blockData != null) {
            org.bukkit.block.data.BlockData bukkitBlockData = Bukkit.getServer().createBlockData(blockData);
            existingBlock.setBlockData(bukkitBlockData);
            if (bukkitBlockData instanceof Directional) {
                Directional directional = (Directional) bukkitBlockData;
                directional.setFacing(transformation.transform(directional.getFacing()));
                existingBlock.setBlockData(directional);
            }
        }
    }

    /**
     * Reads numberOfBytes bytes as an unsigned big-endian number: bytes 0x01 0x2C with 2 bytes
     * give 300, and 0 bytes give 0.
     */
    private static long getLong(ByteBuffer byteBuffer, int numberOfBytes) {
        long value = 0;
        for (int i = 0; i < numberOfBytes; i++) {
            value = value << 8 | (byteBuffer.get() & 0xFF);
        }
        return value;
    }

}

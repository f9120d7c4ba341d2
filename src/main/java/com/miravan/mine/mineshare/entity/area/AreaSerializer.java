/*
 * Packs the blocks of a world region into one byte buffer that CompressedArea.fromBuffer reads.
 * The constructor first trims outer layers made only of ignored blocks from the box. It then scans
 * the trimmed box to number each distinct material and block-data string and sizes the buffer from
 * those counts. Last, it writes a header, both boxes' corners, the two name tables, and in a
 * second scan one fixed-width cell per block.
 */
package com.miravan.mine.mineshare.entity.area;

import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class AreaSerializer {

    /**
     * Indexes materials starting at 1 because cell value 0 marks an ignored block; dataIndex below
     * starts at 0.
     */
    private final Map<Material, Integer> materialIndex = new EnumMap<>(Material.class);
    private final Map<String, Integer> dataIndex = new HashMap<>();
    private final ByteBuffer byteBuffer;
    /**
     * Only the trimmed box gets cells, while the untrimmed box's corners are still written to the
     * header.
     */
    private final Box reducedBox;

    /**
     * Hands the buffer, with its position where the constructor's last write left it, to
     * CompressedArea.fromBuffer.
     */
    public CompressedArea createCompressedArea() {
        return CompressedArea.fromBuffer(byteBuffer);
    }

    /**
     * Trims along X, then along Y on the X-trimmed box, then along Z on that result.
     */
    private Box reduceBox(World world, Box source, Set<Material> ignored) {
        return reduceBox(world,
                reduceBox(world,
                reduceBox(world, source, Axis.X, ignored),
                Axis.Y, ignored),
                Axis.Z, ignored);
    }

    /**
     * Pulls the max face inward, then the min face, while scan2plane reports true for the
     * predicate 'block type is in ignored' on that plane. Both loops stop once the faces meet, so
     * at least one layer is kept, and with ignored null the predicate is always false. Only the
     * chosen axis changes; the rebuilt corners copy the other axes from source.
     */
    private Box reduceBox(World world, Box source, Axis axis, Set<Material> ignored) {
        int maxAxisValue = source.maxExtreme().axis(axis);
        int minAxisValue = source.minExtreme().axis(axis);

        while (maxAxisValue > minAxisValue && source.scan2plane(axis, maxAxisValue, it -> ignored != null && ignored.contains(it.toBlock(world).getType()))) {
            maxAxisValue--;
        }
        while (maxAxisValue > minAxisValue && source.scan2plane(axis, minAxisValue, it -> ignored != null && ignored.contains(it.toBlock(world).getType()))) {
            minAxisValue++;
        }

        final int newMinAxisValue = minAxisValue;
        final int newMaxAxisValue = maxAxisValue;

        return new Box(
                new Coordinate(otherAxis -> {
                    if (otherAxis == axis) {
                        return newMinAxisValue;
                    }
                    return source.minExtreme().axis(otherAxis);
                }),
                new Coordinate(otherAxis -> {
                    if (otherAxis == axis) {
                        return newMaxAxisValue;
                    }
                    return source.maxExtreme().axis(otherAxis);
                })
        );
    }

    protected AreaSerializer(World world, Box box, Set<Material> ignored) {
        reducedBox = reduceBox(world, box, ignored);
        // Single-element arrays let the scan lambda bump counters, since captured locals must be
        // effectively final.
        int[] materialIndexCounter = {1};
        int[] dataIndexCounter = {0};

        reducedBox.scan(position -> {
            Block block = position.toBlock(world);

            if (ignored == null || !ignored.contains(block.getType())) {
                if (materialIndex.get(block.getType()) == null) {
                    materialIndex.put(block.getType(), materialIndexCounter[0]);
                    materialIndexCounter[0]++;
                }
                String dataAsString = block.getBlockData().getAsString();
                if (dataIndex.get(dataAsString) == null) {
                    dataIndex.put(dataAsString, dataIndexCounter[0]);
                    dataIndexCounter[0]++;
                }
            }

            return true;
        });

        // Both counters end one past their highest index, so their product bounds every cell
        // value. With 2 materials (indexes 1 and 2) and 3 data strings (0 to 2) the product is
        // 3*3=9 while the largest cell is 2*3+2=8, and both fit one byte. If every block is
        // ignored, the data counter stays 0, so cells take 0 bytes.
        int maxCellValue = materialIndexCounter[0] * dataIndexCounter[0];
        int areaCapacityValue = computeBytesForMaxValue(maxCellValue) * reducedBox.length(Axis.X) * reducedBox.length(Axis.Y) * reducedBox.length(Axis.Z);

        int materialIndexNamesElementLength = 0;
        int materialIndexNamesLength = 0;
        for (Material material : materialIndex.keySet()) {
            materialIndexNamesLength += material.name().getBytes(StandardCharsets.UTF_8).length;
            materialIndexNamesElementLength = Math.max(materialIndexNamesElementLength, material.name().length());
        }

        int dataIndexNamesElementLength = 0;
        int dataIndexNamesLength = 0;
        for (String data : dataIndex.keySet()) {
            dataIndexNamesLength += data.getBytes(StandardCharsets.UTF_8).length;
            dataIndexNamesElementLength = Math.max(dataIndexNamesElementLength, data.length());
        }

        // Each name table is a 4-byte count, a 1-byte prefix width, one length prefix per name and
        // the UTF-8 name bytes.
        int materialsIndexBytes = 5
                + computeBytesForMaxValue(materialIndexNamesElementLength) * materialIndex.size()
                + materialIndexNamesLength;

        int dataIndexBytes = 5
                + computeBytesForMaxValue(dataIndexNamesElementLength) * dataIndex.size()
                + dataIndexNamesLength;

        int sizeOfValues = materialsIndexBytes
                + dataIndexBytes
                + areaCapacityValue;

        // Room for 16 ints: the four leading values plus the per-axis values of four corners,
        // twelve when Axis has X, Y and Z.
        int headerSize = 16 * 4;
        byteBuffer = ByteBuffer.allocate(headerSize + sizeOfValues);
        byteBuffer.putInt(0);
        byteBuffer.putInt(18);
        // The third int records the total buffer length.
        byteBuffer.putInt(headerSize + sizeOfValues);
        byteBuffer.putInt(0);

        // Untrimmed box min and max come first, then the trimmed box min and max, so a reader can
        // place the trimmed cells within the untrimmed region.
        for (Coordinate coordinate : new Coordinate[]{box.minExtreme(), box.maxExtreme(), reducedBox.minExtreme(), reducedBox.maxExtreme()}) {
            for (Axis axis : Axis.values()) {
                byteBuffer.putInt(coordinate.axis(axis));
            }
        }

        byteBuffer.putInt(materialIndex.size());
        byteBuffer.put((byte)computeBytesForMaxValue(materialIndexNamesElementLength));
        final int materialNameLengthBytes = computeBytesForMaxValue(materialIndexNamesElementLength);
        // Names are written sorted by index, so a name's position in the table gives its index:
        // the first material name is index 1, the first data string is index 0.
        materialIndex.entrySet()
                .stream()
                .sorted(Comparator.comparingInt(Map.Entry::getValue))
                .map(it -> it.getKey().name())
                .forEach(it -> {
                    putLong(it.length(), materialNameLengthBytes);
                    byteBuffer.put(it.getBytes(StandardCharsets.UTF_8));
                });

        byteBuffer.putInt(dataIndex.size());
        byteBuffer.put((byte)computeBytesForMaxValue(dataIndexNamesElementLength));
        final int dataNameLengthBytes = computeBytesForMaxValue(dataIndexNamesElementLength);
        dataIndex.entrySet()
                .stream()
                .sorted(Comparator.comparingInt(Map.Entry::getValue))
                .map(Map.Entry::getKey)
                .forEach(data -> {
                    putLong(data.length(), dataNameLengthBytes);
                    byteBuffer.put(data.getBytes(StandardCharsets.UTF_8));
                });

        int bytesPerCell = computeBytesForMaxValue(maxCellValue);

        // each cell stores materialIndex * dataCount + dataIndex; 0 marks an ignored block
        reducedBox.scan(position -> {
            Block block = position.toBlock(world);
            // Ignored blocks write 0; any other block has a material index of at least 1, so its
            // value is at least dataIndex.size() and never 0.
            if (ignored != null && ignored.contains(block.getType())) {
                putLong(0, bytesPerCell);
            } else {
                Integer materialIndexValue = materialIndex.get(block.getType());
                Integer dataIndexValue = dataIndex.get(block.getBlockData().getAsString());

                putLong(materialIndexValue * dataIndex.size() + dataIndexValue, bytesPerCell);
            }
            return true;
        });
    }

    /**
     * Writes the low `bytes` bytes of input most significant first, e.g. 300 with 2 bytes gives
     * 0x01 0x2C, while with 1 byte only 0x2C is written and the higher byte is dropped.
     */
    public void putLong(long input, int bytes) {
        if (bytes == 0)
            return;
        for (int i = bytes - 1; i >= 0; i--) {
            byteBuffer.put((byte) ((input >> (8 * i)) & 0xFF));
        }
    }

    /**
     * Counts bytes up to the highest non-zero byte: 0 gives 0, 255 gives 1, 256 gives 2, and any
     * negative value gives 8 because its top byte is set.
     */
    public static int computeBytesForMaxValue(long maxValue) {
        int bytes = 0;
        for (int i = 0; i < Long.BYTES; i++) {
            if (((0xFFL << (8 * i)) & maxValue) != 0) {
                bytes = i + 1;
            }
        }
        return bytes;
    }
}

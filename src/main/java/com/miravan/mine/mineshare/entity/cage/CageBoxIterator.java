package com.miravan.mine.mineshare.entity.cage;

import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Side;

import java.util.HashSet;
import java.util.Set;

/**
 * Visits each edge block of a box exactly once: first the distinct corners, then the interior runs
 * along X, Y and Z. The order defines the stored-array indices and must match
 * CageBoxMeta.getIndex.
 */
public abstract class CageBoxIterator {

    private final Box box;

    protected void init(int numberOfIndices) {}
    protected abstract void iterate(int toIndex, Coordinate coordinate);

    protected CageBoxIterator(Box box) {

        this.box = box;

        // Each edge excludes its two corners, so a length-L edge contributes L-2 blocks. A 5x3x4
        // box gives 12+4+8+8=32 slots.
        int aLength = box.length(Axis.X) - 2;
        int bLength = box.length(Axis.Y) - 2;
        int cLength = box.length(Axis.Z) - 2;
        // Corners are deduplicated because flat or one-wide boxes share extremes.
        final Set<Coordinate> extremesMet = new HashSet<>(8);
        Side.allSides(sides -> {
            extremesMet.add(box.extreme(sides));
            return true;
        });
        // init is called before any iterate, so subclasses can size their arrays.
        init((aLength > 0 ? aLength * 4 : 0) + (bLength > 0 ? bLength * 4 : 0) + (cLength > 0 ? cLength * 4 : 0) + extremesMet.size());

        extremesMet.clear();
        final int[] index = new int[1];
        index[0] = 0;
        Side.allSides(sides -> {
            Coordinate coordinate = box.extreme(sides);
            if (!extremesMet.contains(coordinate)) {
                extremesMet.add(coordinate);
                iterate(index[0], coordinate);
                index[0]++;
            }
            return true;
        });

        index[0] = iterate(Axis.X, index[0]);
        index[0] = iterate(Axis.Y, index[0]);
        iterate(Axis.Z, index[0]);

    }

    private int iterate(Axis axisToIterate, int index) {
        if (box.length(axisToIterate) <= 2) {
            return index;
        }
        Side[] minmaxarray = Side.values();
        // Collapsed edges in thin boxes produce the same start corner, and the set keeps them from
        // being walked twice.
        Set<Coordinate> iteratorSet = new HashSet<>(4);
        for (Side minmaxA : minmaxarray) {
            for (Side minmaxB : minmaxarray) {
                Coordinate iterator;
                switch (axisToIterate) {
                    case X: { iterator = box.extreme(Side.MIN, minmaxA, minmaxB); break; }
                    case Y: { iterator = box.extreme(minmaxA, Side.MIN, minmaxB); break; }
                    default: { iterator = box.extreme(minmaxA, minmaxB, Side.MIN); break; }
                }
                if (!iteratorSet.contains(iterator)) {
                    iteratorSet.add(iterator);
                    index = iterate(axisToIterate, iterator, index);
                }
            }
        }
        return index;
    }

    /**
     * Starts one step past the corner and walks length-2 blocks, stopping before the opposite
     * corner.
     */
    private int iterate(Axis axis, Coordinate coordinate, int toIndex) {
        Coordinate coordinateToSend = coordinate.increment(axis);
        for (int i = 0; i < box.length(axis) - 2; i++) {
            iterate(toIndex, coordinateToSend);
            coordinateToSend = coordinateToSend.increment(axis);
            toIndex++;
        }
        return toIndex;
    }

}

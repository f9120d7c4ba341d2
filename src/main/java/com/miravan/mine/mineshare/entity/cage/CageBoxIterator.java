/*
 * Visits the blocks of a box's cage outline and gives each one a fixed slot index. The distinct
 * corners come first, in Side.allSides order, then the inner blocks of the X edges, the Y edges
 * and the Z edges. The constructor does all the work and calls init with the total slot count
 * before any iterate call, so subclasses allocate in init and fill in iterate. CageBoxMeta
 * recomputes the same order to look up a coordinate's index, and the stored arrays in CageBoxCopy
 * and CageDeadCopy depend on it.
 */
package com.miravan.mine.mineshare.entity.cage;

import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Side;

import java.util.HashSet;
import java.util.Set;

public abstract class CageBoxIterator {

    private final Box box;

    /**
     * Optional hook; the default does nothing.
     */
    protected void init(int numberOfIndices) {}
    protected abstract void iterate(int toIndex, Coordinate coordinate);

    protected CageBoxIterator(Box box) {

        this.box = box;

        // Each edge excludes its two corners, so a length-L edge contributes L-2 blocks. A 5x3x4
        // box gives 12+4+8+8=32 slots. A flat or one-wide box has fewer distinct edges per axis
        // (e.g. one X edge in a box one block high and deep), as walked below.
        int xEdgeBlocks = (box.length(Axis.X) - 2) * ends(box, Axis.Y) * ends(box, Axis.Z);
        int yEdgeBlocks = (box.length(Axis.Y) - 2) * ends(box, Axis.X) * ends(box, Axis.Z);
        int zEdgeBlocks = (box.length(Axis.Z) - 2) * ends(box, Axis.X) * ends(box, Axis.Y);
        // Corners coincide when a side is one block long, so a set counts the distinct ones; a
        // 1x1x1 box has one corner.
        final Set<Coordinate> extremesMet = new HashSet<>(8);
        Side.allSides(sides -> {
            extremesMet.add(box.extreme(sides));
            return true;
        });
        // The max with 0 covers sides shorter than 2, where L-2 would be negative, e.g. -1 for
        // length 1.
        init(Math.max(xEdgeBlocks, 0) + Math.max(yEdgeBlocks, 0) + Math.max(zEdgeBlocks, 0) + extremesMet.size());

        extremesMet.clear();
        // A one-element array lets the lambdas advance the counter, because captured locals must
        // be effectively final.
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

        index[0] = iterateEdges(Axis.X, index[0]);
        index[0] = iterateEdges(Axis.Y, index[0]);
        iterateEdges(Axis.Z, index[0]);

    }

    /** How many distinct faces the box has across the axis: 1 when it is one block thick. */
    private static int ends(Box box, Axis axis) {
        return box.length(axis) > 1 ? 2 : 1;
    }

    private int iterateEdges(Axis axisToIterate, int index) {
        // An edge of length 2 or less has no inner blocks, since both of its ends are corners.
        if (box.length(axisToIterate) <= 2) {
            return index;
        }
        Side[] minmaxarray = Side.values();
        // Starting corners are de-duplicated so that a flat box does not walk the same edge twice.
        Set<Coordinate> edgeStarts = new HashSet<>(4);
        for (Side minmaxA : minmaxarray) {
            for (Side minmaxB : minmaxarray) {
                Coordinate edgeStart;
                switch (axisToIterate) {
                    case X: { edgeStart = box.extreme(Side.MIN, minmaxA, minmaxB); break; }
                    case Y: { edgeStart = box.extreme(minmaxA, Side.MIN, minmaxB); break; }
                    default: { edgeStart = box.extreme(minmaxA, minmaxB, Side.MIN); break; }
                }
                if (!edgeStarts.contains(edgeStart)) {
                    edgeStarts.add(edgeStart);
                    index = iterateEdge(axisToIterate, edgeStart, index);
                }
            }
        }
        return index;
    }

    private int iterateEdge(Axis axis, Coordinate coordinate, int toIndex) {
        // Begins one step past the starting corner and visits L-2 blocks, which stops short of the
        // far corner.
        Coordinate coordinateToSend = coordinate.increment(axis);
        for (int i = 0; i < box.length(axis) - 2; i++) {
            iterate(toIndex, coordinateToSend);
            coordinateToSend = coordinateToSend.increment(axis);
            toIndex++;
        }
        return toIndex;
    }

}

/*
 * Finds, without walking the whole box, the slot index CageBoxIterator would assign to a
 * coordinate, or -1 if the coordinate is not on the outline. getIndex first counts distinct
 * corners in the same order. search then checks the edges of each axis in X, Y, Z order and adds
 * L-2 slots for every edge the coordinate is not on. CageBoxCopy.move uses it to match slots
 * between its old and new box.
 */
package com.miravan.mine.mineshare.entity.cage;

import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Side;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class CageBoxMeta {

    private final Box box;

    public int getIndex(Coordinate coordinate) {
        final int[] index = new int[1];
        index[0] = -1;
        final int[] toIndex = new int[1];
        toIndex[0] = 0;
        HashSet<Coordinate> extremesMet = new HashSet<>(8);
        // The lambda returns false on a match, and toIndex only advances past corners that do not
        // match, so index receives the matching corner's slot.
        Side.allSides(sides -> {
            Coordinate extreme = box.extreme(sides);
            if (!extremesMet.contains(extreme)) {
                extremesMet.add(extreme);
                if (extreme.equals(coordinate)) {
                    index[0] = toIndex[0];
                    return false;
                }
                toIndex[0] = toIndex[0] + 1;
            }
            return true;
        });
        if (index[0] != -1) {
            return index[0];
        }
        toIndex[0] = search(Axis.X, toIndex[0], index, coordinate);
        // search returns -1 once it has settled the answer, found or not, so later axes are only
        // searched while neither value is -1 and index is still unset.
        if (index[0] == -1 && toIndex[0] != -1) {
            toIndex[0] = search(Axis.Y, toIndex[0], index, coordinate);
            if (index[0] == -1 && toIndex[0] != -1) {
                search(Axis.Z, toIndex[0], index, coordinate);
            }
        }
        return index[0];
    }

    private int search(Axis axisToIterate, int toIndex, final int[] index, Coordinate coordinate) {
        if (box.length(axisToIterate) <= 2) {
            return toIndex;
        }
        Side[] minmaxarray = Side.values();
        Set<Coordinate> edgeStarts = new HashSet<>(4);
        EnumSet<Axis> otherAxes = EnumSet.allOf(Axis.class);
        otherAxes.remove(axisToIterate);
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
                    // The coordinate lies on this edge's line only when it differs from the start
                    // along the iterated axis alone.
                    Coordinate coordinateDiff = coordinate.minus(edgeStart);
                    Optional<Axis> first = otherAxes.stream()
                            .filter(axis -> coordinateDiff.axis(axis) != 0)
                            .findFirst();
                    if (first.isEmpty()) {
                        // Offset 1 is the first inner block, so a difference of 3 on an edge of
                        // length 6 gives slot toIndex+2; an offset of 0, or of 5 or more, is a
                        // corner or outside and ends the search with index unset.
                        int indexToStore = coordinateDiff.axis(axisToIterate) - 1;
                        if (indexToStore < 0) {
                            return -1;
                        }
                        if (indexToStore >= box.length(axisToIterate) - 2) {
                            return -1;
                        }
                        index[0] = toIndex + indexToStore;
                        return -1;
                    } else {
                        // The coordinate is not on this edge, so all L-2 of its slots are skipped
                        // to keep the count in step with CageBoxIterator.
                        toIndex += box.length(axisToIterate) - 2;
                    }
                }
            }
        }
        return toIndex;
    }

    protected CageBoxMeta(Box box) {
        this.box = box;
    }

}

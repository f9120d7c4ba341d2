/*
 * Describes an axis-aligned block box stored as all eight corners. Each corner takes, per axis,
 * the value its Side picks from the two points given to the constructor. The minimum and maximum
 * corners drive containment, iteration, centering and chunk alignment. Scans include both ends and
 * stop as soon as the callback returns false.
 */
package com.miravan.mine.mineshare.entity.primitives;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Box {
    /**
     * Indexed as [xSide][ySide][zSide] by Side.index(), and filled once in the constructor.
     */
    private final Coordinate[][][] extremes = new Coordinate[2][2][2];

    /**
     * The bounds are inclusive on every axis.
     */
    public boolean isIn(Coordinate c) {
        Coordinate minE = minExtreme();
        Coordinate maxE = maxExtreme();
        for (Axis axis : Axis.values()) {
            if (minE.axis(axis) > c.axis(axis)) return false;
            if (maxE.axis(axis) < c.axis(axis)) return false;
        }
        return true;
    }

    /**
     * Walks the Y layers from bottom to top, scanning a full XZ plane for each one.
     */
    public boolean scan(Function<Coordinate, Boolean> function) {
        Coordinate minE = minExtreme();
        Coordinate maxE = maxExtreme();
        for (int y = minE.axis(Axis.Y); y <= maxE.axis(Axis.Y); y++) {
            if (!scan2plane(Axis.Y, y, function)) return false;
        }
        return true;
    }

    public boolean scan2plane(Axis axis, int coord, Function<Coordinate, Boolean> function) {
        Coordinate minE = minExtreme();
        Coordinate maxE = maxExtreme();
        Set<Axis> secondAxes = EnumSet.allOf(Axis.class);
        secondAxes.remove(axis);
        // These are the two remaining axes in index order. For example, removing Y gives [X, Z],
        // so the outer loop runs over X and the inner loop over Z.
        Axis[] secondAxesArray = secondAxes.stream().sorted(Comparator.comparingInt(Axis::index)).collect(Collectors.toList()).toArray(new Axis[2]);
        int[] coords = new int[3];
        coords[axis.index()] = coord;
        for (int first = minE.axis(secondAxesArray[0]); first <= maxE.axis(secondAxesArray[0]); first++) {
            coords[secondAxesArray[0].index()] = first;
            for (int second = minE.axis(secondAxesArray[1]); second <= maxE.axis(secondAxesArray[1]); second++) {
                coords[secondAxesArray[1].index()] = second;
                // The shared coords array is copied by the Coordinate constructor, so each
                // callback gets its own position even though the array keeps changing.
                if (!function.apply(new Coordinate(a -> coords[a.index()])))
                    return false;
            }
        }
        return true;
    }

    public boolean isChunkAligned() {
        // The box counts as aligned when its minimum corner is its chunk's low corner and its
        // maximum corner is its chunk's high corner, with Y kept as it is.
        return minExtreme().toChunk().minExtreme(minExtreme().axis(Axis.Y)).equals(minExtreme())
                && maxExtreme().toChunk().maxExtreme(maxExtreme().axis(Axis.Y)).equals(maxExtreme());
    }

    public Box chunkAligned() {
        if (isChunkAligned()) return this;
        // Widens X and Z outward to chunk borders and leaves Y unchanged; for example, x from 5 to
        // 20 becomes 0 to 31.
        return new Box(minExtreme().toChunk().minExtreme(minExtreme().axis(Axis.Y)),
                maxExtreme().toChunk().maxExtreme(maxExtreme().axis(Axis.Y)));
    }

    /**
     * Follows Side.values() order, with the X side outermost and the Z side innermost.
     */
    public Coordinate[] extremes() {
        Coordinate[] result = new Coordinate[8];
        int index = 0;
        for (Side x : Side.values())
            for (Side y : Side.values())
                for (Side z : Side.values()) {
                    result[index] = extreme(x, y, z);
                    index++;
                }
        return result;
    }

    public Coordinate center() {
        Coordinate minE = minExtreme();
        Coordinate maxE = maxExtreme();
        // Integer division truncates toward zero: a range of 0 to 5 gives 2, and a range of -5 to
        // 0 gives -2.
        return new Coordinate(a -> (maxE.axis(a) + minE.axis(a)) / 2);
    }

    public Coordinate extreme(Side... sides) {
        // sides needs at least three entries, in X, Y, Z order.
        return extremes[sides[Axis.X.index()].index()][sides[Axis.Y.index()].index()][sides[Axis.Z.index()].index()];
    }

    public Coordinate minExtreme() {
        return extremes[Side.MIN.index()][Side.MIN.index()][Side.MIN.index()];
    }

    public Coordinate maxExtreme() {
        return extremes[Side.MAX.index()][Side.MAX.index()][Side.MAX.index()];
    }

    /**
     * The count includes both ends: a range of 3 to 7 has length 5.
     */
    public int length(Axis axis) {
        return lastRel(axis) + 1;
    }

    public int lastRel(Axis axis) {
        return maxExtreme().axis(axis) - minExtreme().axis(axis);
    }

    public Box(Coordinate first, Coordinate second) {
        Side.allSides(sides -> {
            extremes[sides[Axis.X.index()].index()][sides[Axis.Y.index()].index()][sides[Axis.Z.index()].index()] =
                    new Coordinate(axis -> sides[axis.index()].getSide(first, second, axis));
            return true;
        });
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Side.allSides(sides -> {
            if (builder.length() != 0) builder.append(",");
            builder.append("(");
            builder.append(sides[Axis.X.index()]);
            builder.append(",");
            builder.append(sides[Axis.Y.index()]);
            builder.append(",");
            builder.append(sides[Axis.Z.index()]);
            builder.append(")->");
            builder.append(extreme(sides));
            return true;
        });
        return builder.toString();
    }
}

package com.miravan.mine.mineshare.entity.permission;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;

/**
 * A grouped object that covers a box of the world (zones, spaces, spawners). Box corners and
 * other points are kept as int arrays of x, y, z indexed by Axis.index, so they serialise as
 * plain arrays.
 */
public abstract class GroupedBoxObject<T extends Enum<T> & GroupTypeInterface> extends GroupedObject<T> {

    @JsonProperty
    private int[] min, max;

    @JsonIgnore
    public Box getBox() {
        // Null unless both corners are set.
        if (max != null && min != null)
            return new Box(fromArray(max), fromArray(min));
        return null;
    }

    protected void putBox(Box box) {
        max = fromCoordinate(box.maxExtreme());
        min = fromCoordinate(box.minExtreme());
    }

    @JsonIgnore
    public boolean isValid() {
        return max != null && min != null;
    }

    /**
     * Bounds are inclusive on both sides. Needs a set box.
     */
    public boolean isIn(Coordinate point) {
        // Throws a NullPointerException when no box is set, so callers check isValid first, as the
        // gate loop does.
        return getBox().isIn(point);
    }

    protected static int[] fromCoordinate(Coordinate coordinate) {
        // The fixed length of 3 holds one value per axis.
        int[] result = new int[3];
        for (Axis axis : Axis.values()) {
            result[axis.index()] = coordinate.axis(axis);
        }
        return result;
    }

    protected static Coordinate fromArray(int[] point) {
        return new Coordinate(axis -> point[axis.index()]);
    }
}

/*
 * Records a coordinate together with the time the entry was created, as a queue entry for
 * OpenedDoors. Equality and hash use only the coordinate, so two entries for the same spot are
 * equal whatever their times, which lets the queue find and remove an older entry.
 */
package com.miravan.mine.mineshare.entity.block;

import com.miravan.mine.mineshare.entity.primitives.Coordinate;

public class OpenedDoor {
    private final Coordinate coordinate;
    private final long openedAt;

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public long getOpenedAt() {
        return openedAt;
    }

    public OpenedDoor(Coordinate coordinate) {
        this.coordinate = coordinate;
        // Wall-clock milliseconds, compared against the current time in OpenedDoors.closeExpired.
        this.openedAt = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OpenedDoor that = (OpenedDoor) o;
        return coordinate.equals(that.coordinate);
    }

    @Override
    public int hashCode() {
        return coordinate.hashCode();
    }
}

/*
 * Static helpers for zone boxes: a top-down overlap test, a rough chunk count, and a wrapper over
 * the objects inside a box of a world.
 */
package com.miravan.mine.mineshare.entity.zone;

import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;

import org.bukkit.World;

public class ZoneHelper {

    public static boolean boxesYProjectionOverlap(Box box, Box other) {
        Coordinate boxMin = box.minExtreme();
        Coordinate boxMax = box.maxExtreme();
        Coordinate otherMin = other.minExtreme();
        Coordinate otherMax= other.maxExtreme();

        // True when the closed X ranges and the closed Z ranges both intersect. Y is ignored, so
        // boxes whose edges only touch still count as overlapping.
        return (boxMin.axis(Axis.X) <= otherMax.axis(Axis.X) && otherMin.axis(Axis.X) <= boxMax.axis(Axis.X)
                && boxMin.axis(Axis.Z) <= otherMax.axis(Axis.Z) && otherMin.axis(Axis.Z) <= boxMax.axis(Axis.Z));
    }

    /**
     * Approximation of zone area in chunks
     */
    public static int getChunkArea(Box box) {
        // Evaluated left to right in integers, so lengths 40 and 40 give 40/16=2, then 2*40=80,
        // then 80/16=5 chunks.
        return box.length(Axis.X) / 16 * box.length(Axis.Z) / 16;
    }

    /**
     * Provides access to all objects in zone which could be displayed/hidden and warned about
     */
    public static AreaObjects getAllZoneObjects(World world, Box zoneBox) {
        return new AreaObjects(world, zoneBox);
    }

}

/*
 * Stores an integer X/Y/Z block position in a three-slot array indexed by Axis, and Jackson
 * serializes only that array. Arithmetic returns new instances. It converts from Bukkit blocks and
 * locations, to world blocks and chunk indices, and between horizontal direction vectors and yaw
 * angles.
 */
package com.miravan.mine.mineshare.entity.primitives;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class Coordinate{
    @JsonIgnore
    public float calculateYaw() {
        return (float) (calculateYawRad() * 180.0 / Math.PI);
    }

    @JsonIgnore
    public float calculateYawRad() {
        // Gives the horizontal length only, ignoring Y; one factor is cast so each square is
        // computed in float, not int.
        float hyp = (float) Math.sqrt(axis(Axis.X) * (float) axis(Axis.X) + axis(Axis.Z) * (float) axis(Axis.Z));
        // The quadrant chosen from the signs of X and Z gives a result in radians from 0 up to 2π:
        // (0,5) gives 0, (-5,0) gives π/2, (0,-5) gives π and (5,0) gives 3π/2. A value lying on
        // an axis takes the first branch that matches.
        if (axis(Axis.X) <= 0 && axis(Axis.Z) >= 0) {
            return (float) Math.asin(-axis(Axis.X) / hyp);
        }
        if (axis(Axis.X) <= 0 && axis(Axis.Z) <= 0) {
            double beta = Math.asin(-axis(Axis.Z) / hyp);
            return (float) ((Math.PI) / 2 + beta);
        }
        if (axis(Axis.X) >= 0 && axis(Axis.Z) <= 0) {
            return (float) (Math.PI + Math.asin(axis(Axis.X) / hyp));
        }
        if (axis(Axis.X) >= 0 && axis(Axis.Z) >= 0) {
            return (float) (3 * Math.PI / 2 + Math.asin(axis(Axis.Z) / hyp));
        }
        return 0;
    }

    @JsonProperty
    private int[] coords = new int[3];

    @JsonIgnore
    public int calculateRadius() {
        return (int) calculateRadiusDouble();
    }

    @JsonIgnore
    public double calculateRadiusDouble() {
        // Unlike the yaw, the radius includes Y.
        return Math.sqrt(coords[0] * coords[0] + coords[1] * coords[1] + coords[2] * coords[2]);
    }

    @JsonIgnore
    public Coordinate plus(Coordinate other) {
        return new Coordinate(axis -> coords[axis.index()] + other.axis(axis));
    }

    @JsonIgnore
    public Coordinate increment(Axis incremented) {
        return new Coordinate(axis -> coords[axis.index()] + (axis.equals(incremented) ? 1 : 0));
    }

    @JsonIgnore
    public Coordinate minus(Coordinate other) {
        return new Coordinate(axis -> coords[axis.index()] - other.axis(axis));
    }

    @JsonIgnore
    public ChunkCoordinate toChunk() {
        return new ChunkCoordinate(this);
    }

    /**
     * Asks the function once per axis, in X, Y, Z order, and stores the results, so later changes
     * to whatever the function reads do not affect this instance.
     */
    public Coordinate(Axis.AxisFunction function) {
        for (Axis axis : Axis.values()) coords[axis.index()] = function.process(axis);
    }

    @JsonIgnore
    public int axis(Axis axis) {
        return coords[axis.index()];
    }

    public Coordinate(Block block) {
        this(axis -> {
            switch (axis) {
                case X:
                    return block.getX();
                case Y:
                    return block.getY();
                default:
                    return block.getZ();
            }
        });
    }

    public Coordinate(int x, int y, int z) {
        this(axis -> {
            switch (axis) {
                case X:
                    return x;
                case Y:
                    return y;
                default:
                    return z;
            }
        });
    }

    /**
     * Reverses calculateYaw: yaw in degrees from 0 to 360 gives a horizontal direction scaled by
     * r, with Y set to 0. Yaw 0 with r 10 gives (0,0,10), and yaw 90 gives (-10,0,0). Angles
     * outside 0 to 360 match no branch and give the origin.
     */
    public Coordinate(float yaw, int r) {
        double rad = Math.toRadians(yaw);
        double dx = 0;
        double dz = 0;
        if (rad >= 0 && rad <= Math.PI / 2) {
            dx = -Math.sin(rad);
            dz = Math.cos(rad);
        } else if (rad >= Math.PI / 2 && rad <= Math.PI) {
            rad -= Math.PI / 2;
            dx = -Math.cos(rad);
            dz = -Math.sin(rad);
        } else if (rad >= Math.PI && rad <= 3 * Math.PI / 2) {
            rad -= Math.PI;
            dx = Math.sin(rad);
            dz = -Math.cos(rad);
        } else if (rad >= 3 * Math.PI / 2 && rad <= 2 * Math.PI) {
            rad -= 3 * Math.PI / 2;
            dx = Math.cos(rad);
            dz = Math.sin(rad);
        }
        coords[Axis.X.index()] = (int) Math.round(dx * r);
        coords[Axis.Y.index()] = 0;
        coords[Axis.Z.index()] = (int) Math.round(dz * r);
    }

    public Coordinate(Location location) {
        this(axis -> {
            switch (axis) {
                case X:
                    // getBlockX and its siblings floor fractional positions to the block that
                    // contains them.
                    return location.getBlockX();
                case Y:
                    return location.getBlockY();
                default:
                    return location.getBlockZ();
            }
        });
    }

    @JsonIgnore
    public Block toBlock(World world) {
        // Slots 0, 1 and 2 hold X, Y and Z, following Axis.
        return world.getBlockAt(coords[0], coords[1], coords[2]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coordinate that = (Coordinate) o;

        // Equality and hashing depend only on the three axis values.
        return Arrays.equals(coords, that.coords);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(coords);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (Axis axis : Axis.values()) {
            if (axis.index() != 0) builder.append(",");
            builder.append(axis.name());
            builder.append(":");
            builder.append(axis(axis));
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Leaves every axis at 0; the coords property, the only serialized field, supplies the values
     * when it is read back.
     */
    @SuppressWarnings("unused")
    protected Coordinate() {

    }
}

/*
 * Describes a realm gate: an inclusive block box in one world plus a destination block, with
 * permission groups handled by GroupedObject. Coordinates are kept as plain int arrays of three,
 * one slot per Axis.index(), and are converted to and from Coordinate and Box only on access.
 * Worlds are stored as UID strings and resolved through Bukkit on each call, and the destination
 * world may differ from the gate world. A gate counts as valid only once both box corners and the
 * destination are set.
 */
package com.miravan.mine.mineshare.entity.gates;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.permission.GroupedObject;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class Gate extends GroupedObject<GateGroupType> {

    /**
     * Opposite corners of the gate box; they stay null until setBox runs, and getBox, isIn and
     * isValid depend on both being present.
     */
    private int[] max, min;

    @JsonProperty
    private String gateWorld;

    private int[] destination;

    @JsonProperty
    private String destinationWorld;


    public int[] getMax() {
        return max;
    }

    public void setMax(int[] max) {
        this.max = max;
    }

    public int[] getMin() {
        return min;
    }

    public void setMin(int[] min) {
        this.min = min;
    }

    public int[] getDestination() {
        return destination;
    }

    @JsonIgnore
    public Box getBox() {
        if (max != null && min != null)
            return new Box(new Coordinate(axis -> max[axis.index()]), new Coordinate(axis -> min[axis.index()]));
        return null;
    }

    @JsonIgnore
    public Gate setBox(Box box) {
        max = fromCoordinate(box.maxExtreme());
        min = fromCoordinate(box.minExtreme());
        return this;
    }

    @JsonIgnore
    public Gate setDestinationCoordinate(Coordinate dest) {
        this.destination = fromCoordinate(dest);
        return this;
    }

    @JsonIgnore
    public Coordinate getDestinationCoordinate() {
        if (destination == null)
            return null;

        return new Coordinate(axis -> destination[axis.index()]);
    }

    @JsonIgnore
    public boolean isValid() {
        return max != null && min != null && destination != null;
    }

    /**
     * Copies each axis into its Axis.index() slot, so values written here round-trip unchanged
     * through getBox and getDestinationCoordinate.
     */
    private int[] fromCoordinate(Coordinate coordinate) {
        int[] result = new int[3];
        for (Axis axis : Axis.values()) {
            result[axis.index()] = coordinate.axis(axis);
        }
        return result;
    }

    /**
     * Bounds are inclusive on every axis: with min (0,0,0) and max (2,2,2), point (2,1,0) is
     * inside and (3,1,0) is not; the box must already be set.
     */
    public boolean isIn(Coordinate point) {
        for (Axis axis : Axis.values()) {
            if (min[axis.index()] > point.axis(axis)) {
                return false;
            }

            if (max[axis.index()] < point.axis(axis)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Class<GateGroupType> getGroupEnumClass() {
        return GateGroupType.class;
    }

    @JsonIgnore
    public String getGateWorldUUID() {
        return gateWorld;
    }

    @JsonIgnore
    public World getGateWorld() {
        // Yields null when no loaded world has this UID, as Bukkit.getWorld does.
        return Bukkit.getWorld(UUID.fromString(gateWorld));
    }

    public Gate setGateWorld(String gateWorld) {
        this.gateWorld = gateWorld;
        return this;
    }

    public Gate setGateWorld(World world) {
        this.gateWorld = world.getUID().toString();
        return this;
    }

    @JsonIgnore
    public String getDestinationWorldUUID() {
        return destinationWorld;
    }

    @JsonIgnore
    public World getDestinationWorld() {
        return Bukkit.getWorld(UUID.fromString(destinationWorld));
    }

    public Gate setDestinationWorld(String destinationWorld) {
        this.destinationWorld = destinationWorld;
        return this;
    }

    public Gate setDestinationWorld(World world) {
        this.destinationWorld = world.getUID().toString();
        return this;
    }
}

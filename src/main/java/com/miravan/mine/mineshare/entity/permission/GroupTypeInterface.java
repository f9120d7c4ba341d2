package com.miravan.mine.mineshare.entity.permission;

/**
 * Implemented by the slot enums of grouped objects (zone, gate, block, space, spawner, token
 * group types); each slot has a name used on the console.
 */
public interface GroupTypeInterface {
    /**
     * Names must be unique within each enum, because lookup takes the first match.
     */
    String getGroupTypeName();
}

/*
 * Area-target states; tab completion and cage materials switch on them.
 */
package com.miravan.mine.mineshare.entity.area;

public enum AreaState {
    INACTIVE,
    LOADED,
    LOCATING,
    LOCATED
}

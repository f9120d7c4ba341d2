/*
 * Stages of a player's selection box: none, corner following, fixed.
 */
package com.miravan.mine.mineshare.entity.selection;

public enum SelectionState {
    INACTIVE,
    SELECTING,
    SELECTED
}

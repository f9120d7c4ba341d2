/*
 * The three states a space can be in; SpaceCommand sets STOP before rendering a frame.
 */
package com.miravan.mine.mineshare.entity.space;

public enum State {OPENING, CLOSING, STOP}

/*
 * Names the three block axes and fixes each one's array slot: X 0, Y 1, Z 2.
 */
package com.miravan.mine.mineshare.entity.primitives;

public enum Axis {
    X(0),
    Y(1),
    Z(2);

    private int index;

    Axis(int i) {
        index = i;
    }

    public int index() {
        return index;
    }

    public interface AxisFunction {
        int process(Axis axis);
    }
}

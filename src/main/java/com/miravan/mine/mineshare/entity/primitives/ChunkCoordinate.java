/*
 * Holds a chunk column index in X and Z, where each chunk is 16 blocks wide and Y always reads 0.
 * It also builds the block corners of that column at a chosen height.
 */
package com.miravan.mine.mineshare.entity.primitives;

public class ChunkCoordinate {
    private final int x;
    private final int z;

    public int axis(Axis axis) {
        if (axis == Axis.X) return x;
        if (axis == Axis.Z) return z;
        return 0;
    }

    private int chunkIndex(int coord) {
        // Floors negative values where plain division would truncate: -1 gives -1, -16 gives -1
        // and -17 gives -2.
        return coord >= 0 ? coord / 16 : (coord - 15) / 16;
    }



    public Coordinate minExtreme(int y) {
        return new Coordinate(a -> a == Axis.Y ? y : axis(a) * 16);
    }
    public Coordinate maxExtreme(int y) {
        return new Coordinate(a -> a == Axis.Y ? y : axis(a) * 16 + 15);
    }

    public ChunkCoordinate(Coordinate source) {
        x = chunkIndex(source.axis(Axis.X));
        z = chunkIndex(source.axis(Axis.Z));
    }

    public ChunkCoordinate(int x, int z) {
        this.x = x;
        this.z = z;
    }
}

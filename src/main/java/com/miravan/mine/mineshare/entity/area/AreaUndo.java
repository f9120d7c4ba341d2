/*
 * Snapshots the world blocks inside a box just before a paste, with the anchor side and
 * transformation that placed it, so AreaTarget.undo can write the blocks back and rebuild the
 * placement. The snapshot is taken with no excluded materials and replayed untransformed at the
 * box's min corner.
 */
package com.miravan.mine.mineshare.entity.area;

import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Side;
import com.miravan.mine.mineshare.entity.primitives.Transformation;

import org.bukkit.World;

public class AreaUndo {

    private final CompressedArea area;

    private final Coordinate minAnchor;

    private final Side[] anchorSide;

    private final Box box;

    private final Transformation transformation;

    public Transformation getTransformation() {
        return transformation;
    }

    /**
     * A null replacement leaves blocks without an entry as they are in the world.
     */
    public void undo(World world) {
        area.restore(world, minAnchor, new Transformation(), null);
    }

    public Box getBox() {
        return box;
    }

    public Side[] getAnchorSide() {
        return anchorSide;
    }

    /**
     * Must run before the paste writes its blocks, since it reads the world's current blocks.
     */
    public AreaUndo(World world, Box worldArea, Side[] anchorSide, Transformation transformation) {
        this.area = CompressedArea.fromWorld(world, worldArea, null);
        this.minAnchor = worldArea.minExtreme();
        this.anchorSide = anchorSide;
        this.box = worldArea;
        this.transformation = transformation;
    }
}

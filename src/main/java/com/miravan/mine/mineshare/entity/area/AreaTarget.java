/*
 * Tracks one player's placement of a loaded area in the world through the AreaState values
 * INACTIVE, LOADED, LOCATING and LOCATED. setNewArea loads an area, start and move(Location) let
 * the anchor follow the player while locating, and changeAnchor, rotate, flip and the step-wise
 * move change the target box and its cage. paste records an AreaUndo of the blocks it will
 * overwrite, writes the area through CompressedArea.restore and drops the cage; undo writes those
 * blocks back and puts the target where it was. anchor, anchorSide, transformation and
 * worldAreaBox are shared state that calculateWorldAreaBox combines, so anchor and anchorSide must
 * be set before any call that computes the box.
 */
package com.miravan.mine.mineshare.entity.area;

import com.miravan.mine.mineshare.entity.cage.CageBoxCopy;
import com.miravan.mine.mineshare.entity.cage.CageDeadCopy;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Rotation;
import com.miravan.mine.mineshare.entity.primitives.Side;
import com.miravan.mine.mineshare.entity.primitives.Transformation;
import com.miravan.mine.mineshare.entity.user.CageBoxSettings;

import java.util.EnumSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class AreaTarget {

    /**
     * Starts INACTIVE; resetArea drops back to LOADED when an area is held and to INACTIVE when
     * none is.
     */
    private AreaState areaState = AreaState.INACTIVE;

    private final AreaCageProperties areaCageProperties;

    private CompressedArea area;

    private CageBoxCopy cageBoxCopy;

    private Location anchor;

    /**
     * One Side per axis, read as anchorSide[0..2], picking which corner of the box the anchor sits
     * on; start sets all three to MIN.
     */
    private Side[] anchorSide;

    /**
     * Null until the first move while locating; previous does nothing while it is null.
     */
    private Box worldAreaBox = null;

    /**
     * Reset in place by reset, setNewArea and start, but replaced by undo with the copy saved at
     * paste time.
     */
    private Transformation transformation = new Transformation();

    /**
     * discard restores any cage blocks and sets the state back before the placement fields are
     * cleared.
     */
    public void reset() {
        discard();
        this.anchor = null;
        this.anchorSide = null;
        this.worldAreaBox = null;
        this.transformation.reset();
    }

    /**
     * Hands the current cage and marker materials to the cage copy as one EnumSet; a cage must
     * exist, as cageBoxCopy is used without a null check.
     */
    public CageDeadCopy createDeadCopy() {
        return this.cageBoxCopy.create(EnumSet.of(this.areaCageProperties.getCurrentCageMaterial(), this.areaCageProperties.getCurrentMarkerMaterial()));
    }

    public CompressedArea getArea() {
        return area;
    }

    public void rotate(Rotation rotation) {
        this.transformation.setRotation(rotation);
        applyTransformation();
    }

    /**
     * flip is indexed by axis index; a null entry leaves that axis' flip unchanged, so a caller
     * can change one axis and keep the others.
     */
    public void flip(Boolean[] flip) {
        for (Axis axis : Axis.values()) {
            if (flip[axis.index()] != null) {
                this.transformation.setFlip(axis, flip[axis.index()]);
            }
        }
        applyTransformation();
    }

    /**
     * The old cage is restored before the box is recomputed so its blocks come back before a new
     * cage is built on the new box; anchor and anchorSide must already be set.
     */
    private void applyTransformation() {
        if (this.cageBoxCopy != null) {
            this.cageBoxCopy.restore();
        }
        areaState = AreaState.LOCATED;
        this.worldAreaBox = calculateWorldAreaBox();

        // The anchor is snapped to the corner of the new box on anchorSide, turned into a block
        // location, so the next transform starts from that corner.
        Coordinate anchorCorner = worldAreaBox.extreme(anchorSide);
        this.anchor = this.anchor.getWorld().getBlockAt(anchorCorner.axis(Axis.X), anchorCorner.axis(Axis.Y), anchorCorner.axis(Axis.Z)).getLocation();

        this.cageBoxCopy = new CageBoxCopy(this.anchor.getWorld(), worldAreaBox, anchorCorner, this.areaCageProperties);
    }

    /**
     * Holds one level of undo only: paste replaces it and undo clears it.
     */
    private AreaUndo areaUndo = null;

    public Box getWorldAreaBox() {
        return worldAreaBox;
    }

    /**
     * Animates the cage only while one exists, so it can be called on every tick in any state.
     */
    public void repetitiveTask(Player player) {
        if (cageBoxCopy != null) {
            this.cageBoxCopy.animate(player);
        }
    }

    public boolean hasUndo() {
        return this.areaUndo != null;
    }

    /**
     * Returns false and changes nothing when no undo is stored; otherwise the blocks are written
     * back before the saved box, anchor side and transformation are taken over.
     */
    public boolean undo(World world) {
        if (this.areaUndo != null) {
            this.areaUndo.undo(world);
            this.worldAreaBox = this.areaUndo.getBox();
            this.anchorSide = this.areaUndo.getAnchorSide();
            this.transformation = this.areaUndo.getTransformation();

            // Rebuilds anchor and cage from the saved box so the target is placed where it was
            // before the paste; the cage of a placement being located is restored first.
            if (this.cageBoxCopy != null) {
                this.cageBoxCopy.restore();
            }
            Coordinate anchorCorner = worldAreaBox.extreme(anchorSide);
            this.anchor = world.getBlockAt(anchorCorner.axis(Axis.X), anchorCorner.axis(Axis.Y), anchorCorner.axis(Axis.Z)).getLocation();
            this.cageBoxCopy = new CageBoxCopy(world, this.worldAreaBox, anchorCorner, this.areaCageProperties);

            this.areaUndo = null;
            this.areaState = AreaState.LOCATED;
            return true;
        }
        return false;
    }

    /**
     * The cage is restored before the AreaUndo snapshot, so the snapshot holds the world's own
     * blocks and not the cage's.
     */
    public void paste(Material fillerMaterial) {
        this.cageBoxCopy.restore();
        this.cageBoxCopy = null;

        // The transformation is copied so later rotates or flips of this target don't change the
        // one kept for undo.
        this.areaUndo = new AreaUndo(this.anchor.getWorld(), this.worldAreaBox, this.anchorSide, new Transformation(this.transformation));
        // The area is written from the box's min corner with the current transformation;
        // fillerMaterial goes where the area has no entry or a zero entry.
        this.area.restore(this.anchor.getWorld(), this.worldAreaBox.minExtreme(), this.transformation, fillerMaterial);

        // area is still set, so resetArea leaves the state LOADED and keeps worldAreaBox, which
        // previous then shifts from.
        this.resetArea();
    }

    public AreaTarget(CageBoxSettings cageBoxSettings) {
        // AreaCageProperties is given this target along with the settings.
        this.areaCageProperties = new AreaCageProperties(this, cageBoxSettings);
    }

    public AreaState getAreaState() {
        return areaState;
    }

    public void discard() {
        this.resetArea();
    }

    /**
     * Any cage of the previous area is restored so its blocks don't stay in the world.
     */
    public void setNewArea(CompressedArea newArea) {
        areaState = AreaState.LOADED;
        area = newArea;
        this.worldAreaBox = null;
        this.anchor = null;
        this.anchorSide = null;
        this.transformation.reset();
        if (this.cageBoxCopy != null) {
            this.cageBoxCopy.restore();
            this.cageBoxCopy = null;
        }
    }

    /**
     * Shifts the box by its own length on each axis times the side's component: with a length of 5
     * on X and side (-1,0,0) the offset is (-5,0,0). The old cage need not be restored, as the
     * LOADED state already dropped it.
     */
    public void previous(Coordinate side) {
        if (areaState == AreaState.LOADED && worldAreaBox != null) {
            Coordinate offset = new Coordinate(axis -> side.axis(axis) * worldAreaBox.length(axis));
            this.worldAreaBox = new Box(worldAreaBox.minExtreme().plus(offset), worldAreaBox.maxExtreme().plus(offset));
            this.anchor = this.anchor.clone().add(offset.axis(Axis.X), offset.axis(Axis.Y), offset.axis(Axis.Z));
            // The anchor moves with the box; as after a step move, no marker is drawn.
            this.cageBoxCopy = new CageBoxCopy(this.anchor.getWorld(), this.worldAreaBox, null, this.areaCageProperties);
            this.areaState = AreaState.LOCATED;
        }
    }

    /**
     * Restores the cage blocks and drops the cage, keeping the area and box.
     */
    public void resetArea() {
        areaState = area == null ? AreaState.INACTIVE : AreaState.LOADED;
        if (cageBoxCopy != null) {
            cageBoxCopy.restore();
            cageBoxCopy = null;
        }
    }

    public void start(Location location) {
        // Only a loaded area that is not already being placed can start locating.
        if (areaState == AreaState.LOADED) {
            areaState = AreaState.LOCATING;
            this.anchorSide = new Side[]{Side.MIN, Side.MIN, Side.MIN};
            this.transformation.reset();
            this.worldAreaBox = null;
            // A fresh start has no cage to keep, so move must not skip an anchor in the same block.
            this.anchor = null;
            move(location);
        }
    }

    public void move(Location newLocation) {
        // Runs only while LOCATING, and only when the block coordinates change, so moving inside
        // one block doesn't rebuild the cage.
        if (area != null && areaState == AreaState.LOCATING && (anchor == null || newLocation.getBlockX() != anchor.getBlockX() || newLocation.getBlockY() != anchor.getBlockY() || newLocation.getBlockZ() != anchor.getBlockZ())) {
            if (cageBoxCopy != null) {
                cageBoxCopy.restore();
            }
            anchor = newLocation;
            worldAreaBox = calculateWorldAreaBox();
            // The marker is drawn at the new location, which is the anchor corner of the box.
            cageBoxCopy = new CageBoxCopy(newLocation.getWorld(), worldAreaBox, new Coordinate(newLocation), areaCageProperties);
        }
    }

    public void move(Coordinate coordinateStep) {
        // Runs only while LOCATED.
        if (area != null && areaState == AreaState.LOCATED) {
            if (cageBoxCopy != null) {
                cageBoxCopy.restore();
            }
            // Both corners and the anchor move by the same step, so the box size is kept and a
            // later rotate or flip rebuilds the box where it now is.
            worldAreaBox = new Box(worldAreaBox.minExtreme().plus(coordinateStep), worldAreaBox.maxExtreme().plus(coordinateStep));
            anchor = anchor.clone().add(coordinateStep.axis(Axis.X), coordinateStep.axis(Axis.Y), coordinateStep.axis(Axis.Z));
            cageBoxCopy = new CageBoxCopy(anchor.getWorld(), worldAreaBox, null, areaCageProperties);
        }
    }

    /**
     * Paints the current cage; a cage must exist.
     */
    public void fix() {
        this.areaState = AreaState.LOCATED;
        this.cageBoxCopy.paint();
    }

    /**
     * Goes back to LOCATING with a new anchor corner; the box is not recomputed here, only the
     * marker moves and the cage is painted again.
     */
    public void changeAnchor(Location cornerLocation, Side[] anchorSide) {
        this.anchor = cornerLocation;
        this.anchorSide = anchorSide;
        this.areaState = AreaState.LOCATING;

        this.cageBoxCopy.setMarker(new Coordinate(cornerLocation));
        this.cageBoxCopy.paint();
    }

    /**
     * Transforms the area's relative box, takes its corner on anchorSide and the opposite corner,
     * and shifts both so the first lands on the anchor. For instance, with anchorSide all MIN, an
     * untransformed relative box (0,0,0)-(4,2,3) whose MIN corner is (0,0,0) and anchor
     * (100,64,200), shift is (100,64,200) and the box runs from (100,64,200) to (104,66,203).
     */
    private Box calculateWorldAreaBox() {
        Coordinate anchorCoordinate = new Coordinate(anchor);

        Box relativeBoxTransform = this.transformation.transform(this.area.getRelativeOriginalBox());
        Coordinate relativeAnchor = relativeBoxTransform.extreme(this.anchorSide);
        Coordinate relativeOtherAnchor = relativeBoxTransform.extreme(new Side[]{this.anchorSide[0].opposite(), this.anchorSide[1].opposite(), this.anchorSide[2].opposite()});
        Coordinate shift = anchorCoordinate.minus(relativeAnchor);

        return new Box(anchorCoordinate, relativeOtherAnchor.plus(shift));
    }


}

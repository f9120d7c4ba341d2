package com.miravan.mine.mineshare.entity.selection;

import com.miravan.mine.mineshare.entity.area.CompressedArea;
import com.miravan.mine.mineshare.entity.cage.CageBoxCopy;
import com.miravan.mine.mineshare.entity.cage.CageBoxProperties;
import com.miravan.mine.mineshare.entity.cage.CageDeadCopy;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.user.CageBoxSettings;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Tracks the player's selection box through its states, holding the cage drawn on the box's
 * edges. While selecting, one corner stays fixed and the other follows the player; the last box
 * is kept after a discard so that it can be reused by previous.
 */
public class Selection {

    /**
     * Only start sets SELECTING, and it always creates the cage at the same time. So while
     * selecting, cageBoxCopy is never null.
     */
    private SelectionState selectionState = SelectionState.INACTIVE;

    private final SelectionCageProperties selectionCageProperties;

    private World world;

    /**
     * Null while no cage is drawn. restoreCage puts the world's blocks back and clears it.
     */
    private CageBoxCopy cageBoxCopy;

    private Coordinate fixedCorner;

    /**
     * Null until the first start. discard keeps it so that previous can reuse it.
     */
    private Box currentBox = null;

    public Selection(World world, CageBoxSettings cageBoxSettings) {
        this.world = world;
        this.selectionCageProperties = new SelectionCageProperties(cageBoxSettings);
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    public Box getCurrentBox() {
        return currentBox;
    }

    /**
     * Redraws the cage on the new box when one is shown.
     */
    public void setCurrentBox(Box box) {
        this.currentBox = box;
        // Without a drawn cage only the box changes; the next cage drawn uses it.
        if (cageBoxCopy != null) {
            // The old cage is restored first so the new copy stores the world's blocks and not the
            // old cage.
            cageBoxCopy.restore();
            cageBoxCopy = new CageBoxCopy(world, currentBox, null, selectionCageProperties);
        }
    }

    /**
     * Needs a drawn cage. The set holds the cage and marker materials for the current state.
     */
    public CageDeadCopy createDeadCopy() {
        return this.cageBoxCopy.create(EnumSet.of(this.selectionCageProperties.getCurrentCageMaterial(), this.selectionCageProperties.getCurrentMarkerMaterial()));
    }

    public void repetitiveTask(Player player) {
        if (cageBoxCopy != null) {
            this.cageBoxCopy.animate(player);
        }
    }

    /**
     * Starts a new selection in any state: the location becomes the fixed corner, and the moving
     * corner starts there too.
     */
    public void start(Location location) {
        // The old cage is put back before the world may change.
        restoreCage();
        // The world comes from the location, so a new selection can be in another world.
        this.world = location.getWorld();
        this.selectionState = SelectionState.SELECTING;
        this.fixedCorner = new Coordinate(location);
        // Both corners start on the same block, so the first box is a single block.
        this.currentBox = new Box(fixedCorner, fixedCorner);
        this.cageBoxCopy = new CageBoxCopy(world, currentBox, fixedCorner, selectionCageProperties);
    }

    /**
     * Moves the moving corner while selecting. The marker sits on the moving corner, so nothing is
     * redrawn while the location stays in the same block.
     */
    public void move(Location newLocation) {
        Coordinate movingCorner = new Coordinate(newLocation);
        // The state is checked first. In SELECTING the cage is always drawn, so getMarker is
        // always reachable here.
        if (selectionState == SelectionState.SELECTING && !movingCorner.equals(cageBoxCopy.getMarker())) {
            currentBox = new Box(fixedCorner, movingCorner);
            // The cage follows the box in place instead of being drawn anew.
            cageBoxCopy.move(currentBox, movingCorner);
        }
    }

    public void move(Coordinate coordinateStep) {
        if (selectionState == SelectionState.SELECTED) {
            // The cage is put back before the box moves, or its blocks would stay behind at the
            // old place.
            restoreCage();
            // Both corners move by the same step, so the box size is kept.
            currentBox = new Box(currentBox.minExtreme().plus(coordinateStep), currentBox.maxExtreme().plus(coordinateStep));
            cageBoxCopy = new CageBoxCopy(world, currentBox, null, selectionCageProperties);
        }
    }

    /**
     * Shifts the last box by whole box lengths along each axis and selects it, e.g. side (1,0,0)
     * on a box 5 long in X moves it 5 blocks; a zero side shows the box where it is. Only acts when
     * a box exists.
     */
    public void previous(Coordinate side) {
        if (currentBox != null) {
            restoreCage();
            // A negative side moves the box back. For example, side (-1,0,0) on a box 5 long in X
            // moves it 5 blocks towards lower X.
            Coordinate offset = new Coordinate(axis -> side.axis(axis) * currentBox.length(axis));
            currentBox = new Box(currentBox.minExtreme().plus(offset), currentBox.maxExtreme().plus(offset));
            // The state is set first so the cage is painted in the fixed material.
            selectionState = SelectionState.SELECTED;
            cageBoxCopy = new CageBoxCopy(world, currentBox, null, selectionCageProperties);
        }
    }

    /**
     * Fixes a selection in progress; does nothing in the other states.
     */
    public void selected() {
        if (selectionState == SelectionState.SELECTING) {
            // The state changes before paint because the cage material is read from the state.
            // Repainting turns the cage into the fixed material.
            selectionState = SelectionState.SELECTED;
            cageBoxCopy.paint();
        }
    }

    /**
     * Removes the cage; the box is kept for previous.
     */
    public void discard() {
        // The box is kept; only the cage and the state are reset.
        restoreCage();
        selectionState = SelectionState.INACTIVE;
    }

    /**
     * The cage is restored before the copy so its blocks are not captured. A null set keeps every
     * material.
     */
    public CompressedArea copy(Set<Material> excludedMaterials) {
        // Needs a drawn cage and a box.
        cageBoxCopy.restore();
        CompressedArea area = CompressedArea.fromWorld(world, currentBox, excludedMaterials);
        // The cage is drawn again once the blocks are read.
        cageBoxCopy.paint();
        return area;
    }

    /**
     * Empties the box: breaks its blocks when breakBlocks is true, else sets them to air.
     */
    public void clean(boolean breakBlocks) {
        cageBoxCopy.restore();
        // Every block of the box is changed, edges included. The cage is off at this point, so the
        // cage's blocks are not what gets broken.
        currentBox.scan(coordinate -> {
            Block block = coordinate.toBlock(world);
            if (breakBlocks) {
                // breakNaturally drops the block's items as if it were mined; setting AIR drops
                // nothing.
                block.breakNaturally();
            } else {
                block.setType(Material.AIR);
            }
            return true;
        });
        // The cage stores the blocks anew, so a later restore keeps the changed edges.
        cageBoxCopy = new CageBoxCopy(world, currentBox, null, selectionCageProperties);
    }

    /**
     * Sets the box's faces to the shell material and its inside to the fill material.
     */
    public void cube(Material shellMaterial, Material fillMaterial) {
        cageBoxCopy.restore();
        Coordinate minExtreme = currentBox.minExtreme();
        Coordinate maxExtreme = currentBox.maxExtreme();
        currentBox.scan(coordinate -> {
            // A block lies on a face when it is at the min or max along any axis. A 3x3x3 box has
            // a single fill block, at its centre. A box 1 or 2 long on any axis has no fill at
            // all.
            boolean onFace = false;
            for (Axis axis : Axis.values()) {
                if (coordinate.axis(axis) == minExtreme.axis(axis) || coordinate.axis(axis) == maxExtreme.axis(axis)) {
                    onFace = true;
                }
            }
            coordinate.toBlock(world).setType(onFace ? shellMaterial : fillMaterial);
            return true;
        });
        // The cage stores the new blocks, so a later restore keeps the shell.
        cageBoxCopy = new CageBoxCopy(world, currentBox, null, selectionCageProperties);
    }

    /**
     * Safe to call when no cage is drawn: it then does nothing.
     */
    private void restoreCage() {
        if (cageBoxCopy != null) {
            cageBoxCopy.restore();
            cageBoxCopy = null;
        }
    }

    /**
     * Picks the cage and marker materials from the settings according to the selection state: a
     * selected box uses the fixed material for both.
     */
    private class SelectionCageProperties implements CageBoxProperties {

        private final CageBoxSettings cageBoxSettings;

        SelectionCageProperties(CageBoxSettings cageBoxSettings) {
            this.cageBoxSettings = cageBoxSettings;
        }

        @Override
        public CageBoxSettings getCageBoxSettings() {
            return cageBoxSettings;
        }

        @Override
        public Material getCurrentCageMaterial() {
            if (selectionState == SelectionState.SELECTED) {
                // Material.getMaterial gives null when the setting names no material.
                return Material.getMaterial(cageBoxSettings.getFixMaterial());
            }
            return Material.getMaterial(cageBoxSettings.getFlexMaterial());
        }

        @Override
        public Material getCurrentMarkerMaterial() {
            if (selectionState == SelectionState.SELECTED) {
                return Material.getMaterial(cageBoxSettings.getFixMaterial());
            }
            return Material.getMaterial(cageBoxSettings.getFlexMarkerMaterial());
        }
    }

}

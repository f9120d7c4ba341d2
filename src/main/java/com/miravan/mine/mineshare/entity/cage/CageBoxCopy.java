/*
 * Draws a cage outline around a Box in the world while keeping what was there before. store
 * records the original block of every corner and edge slot, indexed in CageBoxIterator order, and
 * paint overwrites those slots with cage or marker material. The constructor runs store and then
 * paint, so storedBlocks exists before any restore. animate is called repeatedly and alternates
 * between restoring the slots the player faces and repainting, which opens the cage where the
 * player looks. move shifts the cage, reusing stored originals for slots both boxes share and
 * restoring old slots the new box drops. Two-part Bisected blocks are never overwritten or
 * restored, and create hands the stored data to a CageDeadCopy.
 */
package com.miravan.mine.mineshare.entity.cage;

import com.miravan.mine.mineshare.entity.area.BlockData;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.ChunkCoordinate;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Transformation;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Bisected;
import org.bukkit.entity.Player;

public class CageBoxCopy {

    /**
     * Replaced by move; storedBlocks must always match this box's slot count and slot order.
     */
    private Box box;
    /**
     * The one outline position painted with marker material instead of cage material.
     */
    private Coordinate marker;
    private final World world;
    private final CageBoxProperties cageBoxProperties;

    /**
     * One entry per slot of box in CageBoxIterator order, holding the block that stood there
     * before painting.
     */
    private BlockData[] storedBlocks;
    /**
     * Reset to 0 by move so the restore and paint cycle starts again.
     */
    private int timer = 0; // this is used to calc how often we do certain actions

    /**
     * The dead copy receives this object's own box and storedBlocks array references.
     */
    public CageDeadCopy create(Set<Material> toReplace) {
        return new CageDeadCopy(box, storedBlocks, toReplace);
    }

    public void animate(Player player) {
        // Within every 4 ticks restore once and repaint once
        timer++;
        // timer counts calls: at 4, 8, 12 it restores, at 1, 5, 9 it paints, and calls that leave
        // remainders 2 and 3 do nothing.
        if (timer % 4 == 0) {
            radiusRestore(player);
        }
        if (timer % 4 == 1) {
            paint();
        }
    }

    /**
     * Restores blocks in front of the player within restore range
     */
    public void radiusRestore(Player player) {
        Coordinate eyeCoordinate = new Coordinate(player.getEyeLocation());
        Coordinate playerCoordinate = new Coordinate(player.getLocation());
        Coordinate[] extremes = box.extremes();

        // Negative yaw is shifted into the positive range, e.g. -90 becomes 270, before it is
        // compared with each slot's calculated yaw.
        float direction = player.getLocation().getYaw();
        if (direction < 0) {
            direction = 360f + direction;
        }
        final float finalDirection = direction;

        new CageBoxIterator(box) {

            @Override
            public void iterate(int toIndex, Coordinate coordinate) {

                // The slot's direction is measured from the player's foot position, while the
                // radius test below uses the eye position.
                float currentDirection = coordinate.minus(playerCoordinate).calculateYaw();

                // alpha is the absolute difference, so both values under 90 and values over 270
                // lie within 90 degrees of the view; e.g. 355 against 5 gives 350, which counts as
                // in front.
                float alpha = finalDirection - currentDirection;
                if (alpha < 0) {
                    alpha = -alpha;
                }

                // Only blocks in front of the player
                if (!(alpha < 90 || alpha > 270)) {
                    return;
                }

                boolean isInRange = false;

                // A restore radius of zero or less restores every slot in front of the player.
                if (cageBoxProperties.getCageBoxSettings().getRestoreRadius() <= 0) {
                    isInRange = true;
                }
                if (!isInRange) {
                    // Otherwise a slot qualifies if it lies within the radius of the eye or of any
                    // box corner, or within 10 degrees of the view direction.
                    isInRange =
                            coordinate.minus(eyeCoordinate).calculateRadius() <
                                    cageBoxProperties.getCageBoxSettings().getRestoreRadius();
                    if (!isInRange) {
                        for (Coordinate extreme : extremes) {
                            isInRange =
                                    coordinate.minus(extreme).calculateRadius() <
                                            cageBoxProperties.getCageBoxSettings().getRestoreRadius();
                            if (isInRange) {
                                break;
                            }
                        }
                    }
                    if (!isInRange) {
                        isInRange = alpha < 10 || alpha > 350;
                    }
                }
                if (isInRange) {
                    Block block = coordinate.toBlock(world);
                    ChunkCoordinate chunkCoordinate = coordinate.toChunk();
                    // Only slots in loaded chunks are written back.
                    if (world.isChunkLoaded(
                            chunkCoordinate.axis(Axis.X),
                            chunkCoordinate.axis(Axis.Z)
                    )) {
                        // Bisected blocks are skipped, just as paint never overwrote them.
                        if (!(block.getBlockData() instanceof Bisected)) {
                            storedBlocks[toIndex].restoreTo(block, Transformation.NO_TRANSFORM);
                        }
                    }
                }
            }

        };

    }

    /**
     * Restores all blocks
     */
    public void restore() {
        // Restores every slot, whatever the player's position or the chunk load state.
        new CageBoxIterator(box) {

            @Override
            public void iterate(int toIndex, Coordinate coordinate) {
                Block block = coordinate.toBlock(world);
                if (!(block.getBlockData() instanceof Bisected)) {
                    storedBlocks[toIndex].restoreTo(block, Transformation.NO_TRANSFORM);
                }
            }

        };
    }

    /**
     * Stores all blocks
     */
    public void store() {
        // CageBoxIterator calls init with the exact slot count before any iterate call, so the
        // array is allocated before it is filled.
        new CageBoxIterator(box) {
            @Override
            protected void init(int numberOfIndices) {
                storedBlocks = new BlockData[numberOfIndices];
            }

            @Override
            public void iterate(int toIndex, Coordinate coordinate) {
                Block block = coordinate.toBlock(world);
                storedBlocks[toIndex] = new BlockData(block);
            }
        };
    }

    /**
     * Paints cage and marker blocks in loaded chunks
     */
    public void paint() {
        new CageBoxIterator(box) {

            @Override
            public void iterate(int toIndex, Coordinate coordinate) {
                ChunkCoordinate chunkCoordinate = coordinate.toChunk();
                if (world.isChunkLoaded(
                        chunkCoordinate.axis(Axis.X),
                        chunkCoordinate.axis(Axis.Z)
                )) {
                    Block block = coordinate.toBlock(world);
                    // If is two-part block - don't touch
                    if (!(block.getBlockData() instanceof Bisected)) {
                        // Only the slot equal to marker gets marker material; if marker is not on
                        // the outline, every slot gets cage material.
                        if (coordinate.equals(marker)) {
                            block.setType(cageBoxProperties.getCurrentMarkerMaterial());
                        } else {
                            block.setType(cageBoxProperties.getCurrentCageMaterial());
                        }
                    }
                }
            }
        };
    }

    public Coordinate getMarker() {
        return marker;
    }

    /**
     * Set new marker coordinate
     */
    public void setMarker(Coordinate marker) {
        this.marker = marker;
    }

    /**
     * Moves cage box to a new position with a new marker
     */
    public void move(Box box, Coordinate marker) {
        // After the reset the next animate call sees timer 1 and paints.
        timer = 0;
        // The old array, box and marker are captured before the fields change, because both passes
        // below read old and new state.
        final BlockData[] oldStoredBlocks = this.storedBlocks;
        final Box oldBox = this.box;
        // Maps a coordinate to its slot index in the old box, or -1 when it is not an old outline
        // slot.
        final CageBoxMeta oldMeta = new CageBoxMeta(oldBox);
        this.box = box;
        final CageBoxMeta newMeta = new CageBoxMeta(box);
        final Coordinate oldMarker = this.marker;
        this.marker = marker;

        new CageBoxIterator(box) {
            @Override
            protected void init(int numberOfIndices) {
                CageBoxCopy.this.storedBlocks = new BlockData[numberOfIndices];
            }

            @Override
            public void iterate(int toIndex, Coordinate coordinate) {
                // A slot new to the outline stores its current block, and is painted at once only
                // if it lies within the restore radius of the new marker; other new slots wait for
                // the next paint.
                int restoreIndex = oldMeta.getIndex(coordinate);
                if (restoreIndex == -1) {
                    Block block = coordinate.toBlock(world);
                    CageBoxCopy.this.storedBlocks[toIndex] = new BlockData(block);
                    if (coordinate.minus(marker).calculateRadius() < cageBoxProperties.getCageBoxSettings().getRestoreRadius()) {
                        // If is two-part block - don't touch
                        if (!(block.getBlockData() instanceof Bisected)) {
                            if (coordinate.equals(marker)) {
                                block.setType(cageBoxProperties.getCurrentMarkerMaterial());
                            } else {
                                block.setType(cageBoxProperties.getCurrentCageMaterial());
                            }
                        }
                    }
                } else {
                    // A shared slot keeps the original stored for the old box, because the world
                    // there already shows cage material; the old marker is repainted as plain
                    // cage.
                    if (coordinate.equals(oldMarker)) {
                        coordinate.toBlock(world).setType(cageBoxProperties.getCurrentCageMaterial());
                    }
                    CageBoxCopy.this.storedBlocks[toIndex] = oldStoredBlocks[restoreIndex];
                }
            }
        };

        // init is overridden as a no-op so storedBlocks, already rebuilt for the new box, is not
        // reallocated.
        new CageBoxIterator(oldBox) {
            @Override
            protected void init(int numberOfIndices) {
                // Stored blocks of the old box are reused
            }

            @Override
            public void iterate(int toIndex, Coordinate coordinate) {
                // Slots the new box reuses keep their cage paint; only dropped slots are restored.
                int newIndex = newMeta.getIndex(coordinate);
                if (newIndex != -1) {
                    return;
                }
                Block block = coordinate.toBlock(world);
                if (block.getBlockData() instanceof Bisected) {
                    return;
                }
                // toIndex follows the old box's slot order, which is the order of oldStoredBlocks.
                oldStoredBlocks[toIndex].restoreTo(block, Transformation.NO_TRANSFORM);
            }
        };
    }

    /**
     * store must run before paint, or the cage material would be recorded as the original blocks.
     */
    public CageBoxCopy(World world, Box box, Coordinate marker, CageBoxProperties cageBoxProperties) {
        this.cageBoxProperties = cageBoxProperties;
        this.world = world;
        this.box = box;
        this.marker = marker;
        store();
        paint();
    }

}

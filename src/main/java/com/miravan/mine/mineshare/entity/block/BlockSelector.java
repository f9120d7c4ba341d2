/*
 * Turns the block a player is looking at into the coordinate under which it is stored. For a
 * bisected block, the top half maps to the block below, so a door at y 65 and y 64 both give y 64.
 * A chest belonging to a double chest maps to the location of the left side's inventory, so either
 * half yields the same coordinate.
 */
package com.miravan.mine.mineshare.entity.block;

import com.miravan.mine.mineshare.entity.primitives.Coordinate;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;

public class BlockSelector {

    public static Coordinate getSelected(Block block) {
        // if the top half of a door is selected, use the lower half
        BlockData blockData = block.getBlockData();
        Block selected = block;
        if (blockData instanceof Bisected) {
            Bisected bisected = (Bisected) blockData;
            if (bisected.getHalf() == Bisected.Half.TOP) {
                selected = block.getRelative(BlockFace.DOWN);
            }
        }

        // The chest test uses the original block's data; a single chest falls through to the plain
        // coordinate below.
        if (blockData instanceof Chest) {
            BlockState state = block.getState();
            if (state instanceof org.bukkit.block.Chest) {
                Inventory inventory = ((org.bukkit.block.Chest) state).getInventory();
                if (inventory instanceof DoubleChestInventory) {
                    DoubleChest doubleChest = (DoubleChest) inventory.getHolder();

                    return new Coordinate(doubleChest.getLeftSide().getInventory().getLocation());
                }
            }
        }


        return new Coordinate(selected);
    }

}

/*
 * Handles block breaking. It applies the world's drop rule and cancels breaks where zone rights
 * are missing. A player who breaks a corner of their area target or selection box moves or
 * finishes that box instead of breaking the block. Blocks registered as MineShare blocks are
 * protected. The checks run in sequence without returning early, so one break can produce several
 * messages and several of these actions.
 */
package com.miravan.mine.mineshare.listener;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.entity.area.AreaState;
import com.miravan.mine.mineshare.entity.area.AreaTarget;
import com.miravan.mine.mineshare.entity.block.BlockSelector;
import com.miravan.mine.mineshare.entity.block.MineShareBlock;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Side;
import com.miravan.mine.mineshare.entity.selection.Selection;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldBooleanRule;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.LocationRights;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreakListener implements Listener {

	/**
	 * Returns the three sides that name the corner of the box equal to the coordinate, or null
	 * when the coordinate is not a corner.
	 */
	private Side[] findVertex(Coordinate coordinate, Box box) {
		// A one-element array lets the lambda pass its result out, since captured locals must be
		// effectively final.
		Side[][] sides = new Side[1][];

		Side.allSides(vertexSides -> {
			if (box.extreme(vertexSides).equals(coordinate)) {
				sides[0] = new Side[] {vertexSides[0], vertexSides[1], vertexSides[2]};
				return false;
			}
			return true;
		});

		return sides[0];
	}

	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
		final Player player = event.getPlayer();
		final UserData userData = UserDataController.getOrCreateUserData(player);
		final Selection selection = userData.getSelection();
		final AreaTarget areaTarget = userData.getAreaTarget();
    	final Block block = event.getBlock();
    	final Coordinate coordinate = new Coordinate(block);

    	final WorldData worldData = DataController.getWorldData(player.getWorld());

    	// With the rule off, a break that goes through still removes the block but drops nothing.
    	if (!worldData.getWorldSettings().getBooleanRuleValue(WorldBooleanRule.DROP_ITEMS)) {
    		event.setDropItems(false);
    	}

    	LocationRights rights = worldData.getWorldZones().getLocationRights(coordinate);

    	// The build and entrance checks are separate, so a player lacking both rights gets two
    	// messages.
    	if (!rights.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
    		CommandHelper.userInfo(player, "You can't build here, responsible ${group:0}", rights.getEffectiveGroup(ZoneGroupType.ALLOW_BUILD));
    		event.setCancelled(true);
    	}

		if (!rights.hasRight(ZoneGroupType.ALLOW_ENTRANCE, player)) {
			CommandHelper.userInfo(player, "You can't enter here, responsible ${group:0}", rights.getEffectiveGroup(ZoneGroupType.ALLOW_ENTRANCE));
			event.setCancelled(true);
		}

		if (AreaState.LOCATED.equals(areaTarget.getAreaState()) || AreaState.LOCATING.equals(areaTarget.getAreaState())) {
			Side[] sides = findVertex(coordinate, areaTarget.getWorldAreaBox());
			if (sides != null) {
				// Breaking a corner of a located area moves that anchor to the broken block, while
				// in the locating state it fixes the area. In either case the block itself stays.
				if (AreaState.LOCATED.equals(areaTarget.getAreaState())) {
					areaTarget.changeAnchor(block.getLocation(), sides);
					event.setCancelled(true);
				} else {
					areaTarget.fix();
					event.setCancelled(true);
				}
			}
		}

		if (SelectionState.SELECTED.equals(selection.getSelectionState()) || SelectionState.SELECTING.equals(selection.getSelectionState())) {
			Box box = selection.getCurrentBox();
			Side[] sides = findVertex(coordinate, box);
			if (sides != null) {
				if (SelectionState.SELECTED.equals(selection.getSelectionState())) {
					// The corner opposite on all three sides becomes the new start and the broken
					// block becomes the moving end, so the player drags this corner while the far
					// corner stays put.
					selection.start(box.extreme(new Side[] {sides[0].opposite(), sides[1].opposite(), sides[2].opposite()}).toBlock(player.getWorld()).getLocation());
					selection.move(block.getLocation());
					event.setCancelled(true);
				} else {
					// While selecting, breaking a corner ends the selection.
					selection.selected();
					event.setCancelled(true);
				}
			}
		}

		// The break is refused when a MineShare block sits at the coordinate the selector maps
		// this block to.
		Coordinate selected = BlockSelector.getSelected(block);
		MineShareBlock mineShareBlock = worldData.getWorldBlocks().getBlock(selected);
		if (mineShareBlock != null) {
			CommandHelper.userError(player, "There is a ${block:0} here, please first remove that one!", mineShareBlock.getName());
			event.setCancelled(true);
		}
    }
}

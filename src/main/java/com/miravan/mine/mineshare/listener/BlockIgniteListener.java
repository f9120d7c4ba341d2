/*
 * Cancels ignition in worlds where arson is not allowed for the source, and exiles the igniting
 * player if there is one.
 */
package com.miravan.mine.mineshare.listener;

import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.world.WorldBooleanRule;
import com.miravan.mine.mineshare.entity.world.WorldSettings;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockIgniteEvent;

/**
 * BlockIgniteListener
 * This listener takes care about arson segregation from non-arsonists;
 */
public class BlockIgniteListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onIgnite(BlockIgniteEvent event) {
    	Player player = event.getPlayer();
    	// The world comes from the player, else the igniting entity, else the igniting block. With
    	// none of them, the event is left alone.
    	final World world = player != null ? player.getWorld() : (event.getIgnitingEntity() != null ? event.getIgnitingEntity().getWorld() : (event.getIgnitingBlock() != null ? event.getIgnitingBlock().getWorld() : null));
    	if (world != null) {
    		WorldSettings worldSettings = DataController.getWorldData(world).getWorldSettings();
    		// The player may be null here, as for fire started by an entity or a block. In that
    		// case the event is still cancelled but nobody is exiled.
    		if (!worldSettings.worldOwnerOrAllowed(player, WorldBooleanRule.ARSON)) {
    			if (player != null) {
    				worldSettings.sendToExile(player, "You can't ignite the stuff in this world.");
    			}
    			event.setCancelled(true);
    		}
    	}
    }

}

/*
 * Controls emptying buckets in MineShare worlds. Without the zone build right, any bucket is
 * refused. With it, lava and water are further checked against the world rules. Each refusal
 * cancels the event and sends the player to exile with a reason.
 */
package com.miravan.mine.mineshare.listener;

import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.world.WorldBooleanRule;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.world.WorldSettings;
import com.miravan.mine.mineshare.entity.zone.LocationRights;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBucketEmptyEvent;

public class PlayerBucketEmptyListener implements Listener {

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
    	Player player = event.getPlayer();
    	// Events without a player, or in worlds without MineShare data, pass unchanged.
    	if (player != null) {
    		final Block block = event.getBlock();
    		final Coordinate coordinate = new Coordinate(block);

    		final WorldData worldData = DataController.getWorldData(player.getWorld());
    		if (worldData == null) {
    			// That is not a MineShare world, so leave
    			return;
    		}

    		LocationRights locationRights = worldData.getWorldZones().getLocationRights(coordinate);
    		WorldSettings ws = worldData.getWorldSettings();

    		// The build right is checked first, so a player without it gets the build message even
    		// for a bucket type the world allows.
    		if (locationRights.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
    			// Lava counts whether the event reports the lava bucket or the lava material
    			// itself. The water check below follows the same pattern.
    			if (Material.LAVA_BUCKET.equals(event.getBucket()) || Material.LAVA.equals(event.getBucket())) {
    				if (!ws.getBooleanRuleValue(WorldBooleanRule.LAVA_BUCKETS)) {
    					ws.sendToExile(player, "You can't empty lava buckets in this area.");
    					event.setCancelled(true);
    				}
    			}
    			if (Material.WATER_BUCKET.equals(event.getBucket()) || Material.WATER.equals(event.getBucket())) {
    				if (!ws.getBooleanRuleValue(WorldBooleanRule.WATER_BUCKETS)) {
    					ws.sendToExile(player, "You can't empty water buckets in this area.");
    					event.setCancelled(true);
    				}
    			}
    		} else {
    			ws.sendToExile(player, "You can't empty buckets in this area, as you are not allowed to build here.");
    			event.setCancelled(true);
    		}
    	}
    }

}

/*
 * Cancels block placement at coordinates where the player lacks the zone build right, reading the
 * rights from the world's zones.
 */
package com.miravan.mine.mineshare.listener;

import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.LocationRights;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockPlaceListener implements Listener {
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBuild(BlockPlaceEvent event) {
    	final Player player = event.getPlayer();
    	Coordinate coordinate = new Coordinate(event.getBlock());
    	final WorldData worldData = DataController.getWorldData(player.getWorld());
    	final LocationRights locationRights = worldData.getWorldZones().getLocationRights(coordinate);
    	// No message is sent, unlike the break handler; the placement is just cancelled.
    	if (!locationRights.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
    		event.setCancelled(true);
    	}
    }

}

/*
 * Denies placing a block when the placing player lacks the zone build right, found from the
 * location rights for the block's coordinate.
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
import org.bukkit.event.block.BlockCanBuildEvent;

public class BlockCanBuildListener implements Listener {
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBuild(BlockCanBuildEvent event) {
    	final Player player = event.getPlayer();
    	Coordinate coordinate = new Coordinate(event.getBlock());
    	final WorldData worldData = DataController.getWorldData(player.getWorld());
    	final LocationRights locationRights = worldData.getWorldZones().getLocationRights(coordinate);
    	if (!locationRights.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
    		// This only ever turns buildable off. When the right exists, the decision already on
    		// the event is left as it is.
    		event.setBuildable(false);
    	}
    }

}

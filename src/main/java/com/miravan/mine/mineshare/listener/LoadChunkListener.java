/*
 * When a chunk loads in a MineShare world, removes entities that name a known spawner but are not
 * counted as spawned by that spawner, and logs each removal.
 */
package com.miravan.mine.mineshare.listener;

import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.spawner.Spawner;
import com.miravan.mine.mineshare.entity.spawner.WorldSpawners;
import com.miravan.mine.mineshare.entity.world.WorldData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public class LoadChunkListener implements Listener {
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void chunkLoad(ChunkLoadEvent event) {

        WorldData worldData = DataController.getWorldData(event.getWorld());
        if (worldData == null) {
            // That is not a MineShare world, so leave
            return;
        }

        WorldSpawners worldSpawners = worldData.getWorldSpawners();

        Entity[] entities = event.getChunk().getEntities();
        if ((entities == null) || (entities.length == 0)) {
            return;
        }

        for (Entity entity : event.getChunk().getEntities()) {
            String spawnerName = Spawner.getSpawnerNameFromEntity(entity);
            // Entities without a spawner name are left alone.
            if (spawnerName == null) {
                continue;
            }

            Spawner spawner = worldSpawners.get(spawnerName);
            // An entity whose named spawner does not exist in this world is kept as well, so only
            // spawners still present decide what is removed.
            if (spawner == null) {
                continue;
            }

            // An entity the spawner does not recognise as its own is removed, and its type and
            // UUID are logged.
            if (!spawner.isSpawned(entity)) {
                entity.remove();
                Bukkit.getLogger().info("Orphan entity " + entity.getType() + "/" + entity.getUniqueId().toString() + " has been removed.");
            }
        }
    }

}

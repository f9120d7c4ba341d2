// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public interface World {

    String getName();

    UUID getUID();

    Environment getEnvironment();

    File getWorldFolder();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Location location);

    boolean isChunkLoaded(int x, int z);

    Location getSpawnLocation();

    boolean setSpawnLocation(Location location);

    List<Entity> getEntities();

    List<Player> getPlayers();

    Entity spawnEntity(Location location, EntityType type);

    void playSound(Location location, Sound sound, float volume, float pitch);

    enum Environment {
        NORMAL,
        NETHER,
        THE_END,
        CUSTOM
    }
}

// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {

    int getX();

    int getZ();

    World getWorld();

    Entity[] getEntities();
}

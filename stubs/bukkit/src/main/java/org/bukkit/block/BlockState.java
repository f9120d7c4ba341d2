// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A snapshot of a block; update() writes it back. */
public interface BlockState {

    Block getBlock();

    World getWorld();

    Location getLocation();

    Material getType();

    BlockData getBlockData();

    void setBlockData(BlockData data);

    boolean update();

    boolean update(boolean force);
}

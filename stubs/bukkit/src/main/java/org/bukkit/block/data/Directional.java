// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {

    BlockFace getFacing();

    /** Throws IllegalArgumentException for a face the block cannot face. */
    void setFacing(BlockFace facing);
}

// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

/** Not cancellable: setBuildable(false) denies the placement. getBlock() is where the block would go. */
public class BlockCanBuildEvent extends BlockEvent {

    private final Player player;
    private final BlockData blockData;
    protected boolean buildable;

    public BlockCanBuildEvent(Block block, Player player, BlockData type, boolean canBuild) {
        super(block);
        this.player = player;
        this.blockData = type;
        this.buildable = canBuild;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isBuildable() {
        return buildable;
    }

    public void setBuildable(boolean cancel) {
        this.buildable = cancel;
    }

    public Material getMaterial() {
        return blockData.getMaterial();
    }

    public BlockData getBlockData() {
        return blockData;
    }
}

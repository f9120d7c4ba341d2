/*
 * Exception for a space snapshot that would exceed its quota. It stores the quota, the size
 * already used and the size of the new snapshot as longs. The constructor also builds a red
 * console message for the player from these values.
 */
package com.miravan.mine.mineshare.entity.space;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.MineShareException;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class SpaceSnapshotQuotaExceeded extends MineShareException {
    private final long quota;
    private final long currentSize;
    private final long snapshotSize;

    public long getQuota() {
        return quota;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getSnapshotSize() {
        return snapshotSize;
    }

    public SpaceSnapshotQuotaExceeded(Player player, long quota, long currentSize, long snapshotSize) {
        // The message lists currentSize, snapshotSize and quota, which is not the order of the
        // constructor's parameters.
        super(CommandHelper.consoleMessage(player, ChatColor.RED,
                "Space snapshot quota exceeded: current size ${size:0}, snapshot size ${size:1}, max size ${size:2}",
                currentSize, snapshotSize, quota));
        this.currentSize = currentSize;
        this.quota = quota;
        this.snapshotSize = snapshotSize;
    }
}

/*
 * Exception reporting that the zone snapshot quota is exceeded; it keeps the quota, current size
 * and snapshot size for callers and builds a red message for the player from them.
 */
package com.miravan.mine.mineshare.entity.zone;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.MineShareException;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ZoneSnapshotQuotaExceeded extends MineShareException {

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

	public ZoneSnapshotQuotaExceeded(Player player, long quota, long currentSize, long snapshotSize) {
		// Placeholders follow argument order, so size:0 is currentSize, size:1 is snapshotSize and
		// size:2 is quota, which differs from the parameter order.
		super(CommandHelper.consoleMessage(player, ChatColor.RED, "Zone snapshot quota exceeded: current size ${size:0}, snapshot size ${size:1}, max size ${size:2}", currentSize, snapshotSize, quota));
		this.currentSize = currentSize;
		this.quota = quota;
		this.snapshotSize = snapshotSize;
	}

}

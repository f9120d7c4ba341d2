// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {

    UUID getUniqueId();

    String getName();

    Player getPlayer();

    boolean isOnline();

    Location getBedSpawnLocation();
}

// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit;

public enum Sound {
    BLOCK_WOODEN_DOOR_CLOSE,
    BLOCK_WOODEN_DOOR_OPEN,
    ENCHANT_THORNS_HIT
}

// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.entity;

/**
 * Bukkit counts ARMOR_STAND as alive, since armor stands are living entities; this stub says
 * false.
 */
public enum EntityType {
    ARMOR_STAND(false),
    CHICKEN(true),
    COW(true),
    CREEPER(true),
    PIG(true),
    PRIMED_TNT(false),
    SHEEP(true),
    SKELETON(true),
    VILLAGER(true),
    ZOMBIE(true),
    PLAYER(true),
    UNKNOWN(false);

    private final boolean living;

    EntityType(boolean living) {
        this.living = living;
    }

    public boolean isAlive() {
        return living;
    }

    public boolean isSpawnable() {
        return this != PLAYER && this != UNKNOWN;
    }
}

// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/** Real Bukkit: Entity also extends CommandSender, Metadatable, … (left out). */
public interface Entity {

    UUID getUniqueId();

    EntityType getType();

    World getWorld();

    Location getLocation();

    boolean teleport(Location location);

    void remove();

    boolean isDead();

    boolean isValid();

    boolean addScoreboardTag(String tag);

    boolean removeScoreboardTag(String tag);

    Set<String> getScoreboardTags();
}

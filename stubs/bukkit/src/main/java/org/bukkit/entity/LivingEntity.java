// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.potion.PotionEffect;

/** Real Bukkit: the health members come from Damageable (flattened). */
public interface LivingEntity extends Entity {

    double getHealth();

    /** Throws IllegalArgumentException outside 0 … 20. */
    void setHealth(double health);

    void damage(double amount);

    Location getEyeLocation();

    /** The first block on the line of sight that is not in transparent (null: only air), at most maxDistance away. */
    Block getTargetBlock(Set<Material> transparent, int maxDistance);

    boolean addPotionEffect(PotionEffect effect);
}

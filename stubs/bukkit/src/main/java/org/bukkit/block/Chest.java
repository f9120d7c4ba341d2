// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** The chest's block state; getInventory() is the double chest's inventory when the chest is one half. */
public interface Chest extends Container {

    @Override
    Inventory getInventory();
}

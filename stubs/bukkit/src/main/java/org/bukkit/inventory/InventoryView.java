// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An abstract class in 1.20.4 (an interface from 1.21). */
public abstract class InventoryView {

    public abstract Inventory getTopInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    public void close() {
        getPlayer().closeInventory();
    }
}

// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Real Bukkit: Container extends TileState, BlockInventoryHolder, … (flattened). */
public interface Container extends BlockState, InventoryHolder {

    Inventory getBlockInventory();
}

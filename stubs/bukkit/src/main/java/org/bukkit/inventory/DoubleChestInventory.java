// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.inventory;

import org.bukkit.block.DoubleChest;

public interface DoubleChestInventory extends Inventory {

    Inventory getLeftSide();

    Inventory getRightSide();

    @Override
    DoubleChest getHolder();
}

// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.block.data;

public interface Powerable extends BlockData {

    boolean isPowered();

    void setPowered(boolean powered);
}

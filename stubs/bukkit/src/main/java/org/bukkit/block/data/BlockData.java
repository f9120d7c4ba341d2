// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {

    Material getMaterial();

    /** The data as `minecraft:name[key=value,…]`, properties in name order; Server.createBlockData parses it back. */
    String getAsString();

    BlockData clone();
}

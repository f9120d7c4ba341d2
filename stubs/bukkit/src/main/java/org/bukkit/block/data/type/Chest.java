// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface Chest extends Directional {

    Type getType();

    void setType(Type type);

    enum Type {
        SINGLE,
        LEFT,
        RIGHT
    }
}

// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Powerable;

public interface Door extends Bisected, Directional, Openable, Powerable {
}

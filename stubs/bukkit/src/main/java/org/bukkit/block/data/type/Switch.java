// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;

/** Levers and buttons (real: also FaceAttachable). */
public interface Switch extends Directional, Powerable {
}

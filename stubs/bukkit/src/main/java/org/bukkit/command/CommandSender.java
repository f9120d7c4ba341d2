// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.ServerOperator;

/** Real Bukkit: CommandSender extends Permissible (flattened to ServerOperator). */
public interface CommandSender extends ServerOperator {

    void sendMessage(String message);

    void sendMessage(String... messages);

    String getName();

    Server getServer();
}

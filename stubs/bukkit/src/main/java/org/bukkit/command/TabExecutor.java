// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}

// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers the listener's @EventHandler methods; each gets the events of its parameter's type and subtypes. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Runs the handlers in priority order, skipping ignoreCancelled ones once a Cancellable event is cancelled. */
    void callEvent(Event event);

    Plugin getPlugin(String name);

    Plugin[] getPlugins();
}

/*
 * Applies to every entity explosion, with no check of world or zone.
 */
package com.miravan.mine.mineshare.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * EntityExplodeListener
 * Keeps explosions from destroying blocks.
 */
public class EntityExplodeListener implements Listener {

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
		// Only the block list is emptied and the event is not cancelled, so the explosion itself
		// still happens.
		event.blockList().clear();
	}

}

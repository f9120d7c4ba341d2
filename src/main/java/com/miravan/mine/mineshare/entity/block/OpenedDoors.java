/*
 * Tracks doors that were opened or passed in one world and closes each one that has stayed open
 * longer than ten seconds while the world's DOOR_AUTO_CLOSE rule is on. queue holds the entries
 * with the oldest first, and geoCache maps each coordinate to its entry; both are always changed
 * together. closeExpired is meant to be called repeatedly and drains expired entries from the head
 * of the queue.
 */
package com.miravan.mine.mineshare.entity.block;

import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.world.WorldBooleanRule;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Openable;

public class OpenedDoors {
    private final static long CLOSE_INTERVAL_MILLIS = 10_000L;

    private LinkedList<OpenedDoor> queue;
    private Map<Coordinate, OpenedDoor> geoCache;

    public OpenedDoors() {
        this.queue = new LinkedList<>();
        this.geoCache = new HashMap<>();
    }

    /**
     * Passing through a door restarts its timer exactly as opening it does.
     */
    public void registerPassing(Coordinate coordinate) {
        registerOpen(coordinate);
    }

    public void registerOpen(Coordinate coordinate) {
        // Re-registering removes the old entry and appends a fresh one, which keeps the queue
        // sorted by openedAt so that closeExpired can stop at the first entry that is not yet due.
        if (geoCache.containsKey(coordinate)) {
            // replace to make it later
            OpenedDoor openedDoor = geoCache.remove(coordinate);
            // This scans the list and matches by coordinate through OpenedDoor.equals.
            queue.remove(openedDoor);
        }

        OpenedDoor newDoor = new OpenedDoor(coordinate);
        queue.add(newDoor);
        geoCache.put(newDoor.getCoordinate(), newDoor);
    }

    public void closeExpired(World world) {
        if (DataController.getWorldData(world).getWorldSettings().getBooleanRuleValue(WorldBooleanRule.DOOR_AUTO_CLOSE)) {
            long timeMillis = System.currentTimeMillis();
            // An entry opened at 1000 ms is closed on the first call after 11000 ms; the first
            // entry not yet due ends the loop, because all later entries are newer.
            while (queue.peek() != null && (queue.peek().getOpenedAt() + CLOSE_INTERVAL_MILLIS) < timeMillis) {
                OpenedDoor openedDoor = queue.poll();
                geoCache.remove(openedDoor.getCoordinate());
                Block block = openedDoor.getCoordinate().toBlock(world);
                BlockState state = block.getState();
                // The block may have changed since it was registered; entries that are no longer
                // Openable, or that are already closed, are simply dropped.
                if (state.getBlockData() instanceof Openable) {
                    Openable openable = (Openable) state.getBlockData();
                    if (openable.isOpen()) {
                        openable.setOpen(false);
                        state.setBlockData(openable);
                        state.update();
                        // The sound plays only when a door was actually closed.
                        world.playSound(block.getLocation(), Sound.BLOCK_WOODEN_DOOR_CLOSE, 1, 1);
                    }
                }
            }
        } else {
            // clean up as do not need to store
            queue.clear();
            geoCache.clear();
        }
    }
}

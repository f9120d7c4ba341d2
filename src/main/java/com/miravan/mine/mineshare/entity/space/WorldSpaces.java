/*
 * Holds one world's named spaces in an insertion-ordered map that Jackson serializes as the spaces
 * property. The map stays null until it is first needed, so most methods check for null first.
 * Readers return space names filtered by ownership or box overlap, and find returns the space
 * containing a coordinate. getOrCreate and remove change the map. tick advances every space and,
 * if any stopped, runs one empty versioned update for the world.
 */
package com.miravan.mine.mineshare.entity.space;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.data.WorldRef;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.user.UserTransformation;
import com.miravan.mine.mineshare.entity.zone.ZoneHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class WorldSpaces extends WorldRef {
    @JsonProperty
    private LinkedHashMap<String, Space> spaces;

    @JsonIgnore
    public Set<String> getAll() {
        if (spaces == null) {
            return Collections.emptySet();
        }
        // Returns the map's live key set, not a copy, in insertion order.
        return spaces.keySet();
    }

    @JsonIgnore
    public Set<String> getAllOwned(Player player) {
        if (spaces == null) {
            return Collections.emptySet();
        }
        // Collects the names of the spaces whose owner group includes the player into a new set,
        // so insertion order is not kept.
        return spaces.entrySet().stream().filter(e -> e.getValue().hasRight(SpaceGroupType.OWNER, player))
                .map(e -> e.getKey())
                .collect(Collectors.toSet());
    }

    /**
     * The space's own delete runs with the world before its entry is dropped. The result is true
     * only if a space was stored under the name.
     */
    public boolean remove(World world, String name) {
        Space space = spaces.get(name);
        if (space != null) {
            space.delete(world, name);
        }
        return spaces.remove(name) != null;
    }

    /**
     * An existing space is returned unchanged. The creator's user id is set only when a new space
     * is made here.
     */
    public Space getOrCreate(String name, Player player) {
        if (spaces == null) {
            spaces = new LinkedHashMap<>();
        }
        Space space = spaces.get(name);
        if (space == null) {
            space = new Space();
            space.setCreator(UserTransformation.getUserId(player));
            spaces.put(name, space);
        }
        return space;
    }

    /**
     * Creates an empty map as a side effect, and returns null for an unknown name.
     */
    public Space get(String name) {
        if (spaces == null) {
            spaces = new LinkedHashMap<>();
        }
        return spaces.get(name);
    }

    /**
     * Scans in insertion order and skips invalid spaces. If spaces overlap, the one added first
     * wins.
     */
    public Space find(Coordinate coordinate) {
        if (spaces == null) {
            return null;
        }
        for (Map.Entry<String, Space> e : spaces.entrySet()) {
            if (e.getValue().isValid() && e.getValue().isIn(coordinate)) {
                return e.getValue();
            }
        }
        return null;
    }

    @JsonIgnore
    public Set<String> getSpaces(Box box) {
        if (spaces == null) {
            return Collections.emptySet();
        }
        Set<String> spaceNames = new HashSet<>();
        for (Map.Entry<String, Space> e : spaces.entrySet()) {
            if (ZoneHelper.boxesYProjectionOverlap(e.getValue().getBox(), box)) {
                spaceNames.add(e.getKey());
            }
        }
        return spaceNames;
    }

    /**
     * One animation step of every space, run by MineShare on each server tick. When an animation
     * stops, the frame it stopped at is stored.
     */
    public void tick(World world) {
        if (spaces == null) {
            return;
        }
        // The non-short-circuit |= keeps calling tick on every space after one has reported
        // stopping.
        boolean stopped = false;
        for (Space space : spaces.values()) {
            stopped |= space.tick(world);
        }
        if (stopped) {
            // The lambda changes nothing itself. Passing through update is what records the
            // stopped frames, and it happens once per tick however many spaces stopped.
            DataController.getWorldData(world).getVersionedWorldSpaces().update(s -> { });
        }
    }

    @JsonIgnore
    public long getTotalSnapshotsSize() {
        if (spaces == null) {
            return 0;
        }
        long s = 0;
        for (Map.Entry<String, Space> e : spaces.entrySet()) {
            s += e.getValue().getTotalSnapshotsSize();
        }
        return s;
    }
}

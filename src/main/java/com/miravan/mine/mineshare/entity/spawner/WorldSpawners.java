/*
 * Holds one world's spawners keyed by name in insertion order, saved through the Jackson
 * "spawners" property. The map stays null until get or getOrCreate allocates it, so every other
 * reader treats null as empty. getSpawner finds spawners by point and getSpawners by box, and tick
 * drives each one. The derived getters are marked JsonIgnore so they stay out of the saved form.
 */
package com.miravan.mine.mineshare.entity.spawner;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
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

public class WorldSpawners extends WorldRef {

    @JsonProperty
    private LinkedHashMap<String, Spawner> spawners;

    /**
     * Returns the map's live key view rather than a copy, so later removals show up in it.
     */
    @JsonIgnore
    public Set<String> getAll() {
        if (spawners == null) {
            return Collections.emptySet();
        }
        return spawners.keySet();
    }

    @JsonIgnore
    public Set<String> getAllOwned(Player player) {
        if (spawners == null) {
            return Collections.emptySet();
        }
        return spawners.entrySet().stream().filter(
            entry -> entry.getValue().hasRight(SpawnerGroupType.OWNER, player)).map(entry -> entry.getKey()).collect(
            Collectors.toSet());
    }

    public boolean remove(String spawnerName) {
        if (spawners != null) {
            return spawners.remove(spawnerName) != null;
        }
        return false;
    }

    /**
     * An existing spawner is returned unchanged, so its creator is set only once, when the spawner
     * is first made.
     */
    public Spawner getOrCreate(String spawnerName, Player player) {
        if (spawners == null) {
            spawners = new LinkedHashMap<>();
        }
        Spawner spawner = spawners.get(spawnerName);
        if (spawner == null) {
            spawner = new Spawner();
            spawner.setCreator(UserTransformation.getUserId(player));
            spawners.put(spawnerName, spawner);
        }
        return spawner;
    }

    /**
     * Allocates an empty map even for a plain lookup. It returns null for an unknown name.
     */
    public Spawner get(String spawnerName) {
        if (spawners == null) {
            spawners = new LinkedHashMap<>();
        }
        return spawners.get(spawnerName);
    }

    @JsonIgnore
    public Set<String> getSpawners(Box box) {
        if (spawners == null) {
            return Collections.emptySet();
        }

        Set<String> spawnerNames = new HashSet<>();
        for (Map.Entry<String, Spawner> entry: spawners.entrySet()) {
            if (ZoneHelper.boxesYProjectionOverlap(entry.getValue().getBox(), box)) {
                spawnerNames.add(entry.getKey());
            }
        }
        return spawnerNames;
    }

    /**
     * Lets every spawner top up its entities, run by MineShare on each server tick.
     */
    public void tick(World world) {
        if (spawners == null) {
            return;
        }
        for (Map.Entry<String, Spawner> entry: spawners.entrySet()) {
            // Each spawner is passed its own map key as its name.
            entry.getValue().tick(world, entry.getKey());
        }
    }

    @JsonIgnore
    public String getSpawner(Coordinate coordinate) {
        if (spawners == null) {
            return null;
        }
        for (Map.Entry<String, Spawner> entry: spawners.entrySet()) {
            if (entry.getValue().isIn(coordinate)) {
                return entry.getKey();
            }
        }
        return null;
    }
}

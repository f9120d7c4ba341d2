package com.miravan.mine.mineshare.entity.gates;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.user.UserTransformation;
import com.miravan.mine.mineshare.entity.zone.ZoneHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Named gates for one world, or for a whole realm when held by RealmData (each gate then names
 * its world). Insertion order is kept so that gate lookups and listings are stable.
 */
public class WorldGates {
    @JsonProperty
    private LinkedHashMap<String, Gate> gates;

    @JsonIgnore
    public Set<String> getAllGates() {
        if (gates == null) {
            return Collections.emptySet();
        }
        return gates.keySet();
    }

    @JsonIgnore
    public Set<String> getAll() {
        return getAllGates();
    }

    /**
     * Names of the gates whose OWNER group holds the player.
     */
    public Set<String> getAllOwned(Player player) {
        if (gates == null) {
            return Collections.emptySet();
        }
        return gates.entrySet().stream()
                .filter(e -> e.getValue().hasRight(GateGroupType.OWNER, player))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    /**
     * Names of the gates of that world whose box overlaps the box's X/Z projection.
     */
    public Set<String> getGates(World world, Box box) {
        if (gates == null) {
            return Collections.emptySet();
        }
        String worldUUID = world.getUID().toString();
        return gates.entrySet().stream()
                .filter(e -> worldUUID.equals(e.getValue().getGateWorldUUID()) && e.getValue().getBox() != null
                        && ZoneHelper.boxesYProjectionOverlap(e.getValue().getBox(), box))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    /**
     * Null for an unknown name.
     */
    public Gate get(String gateName) {
        if (gates == null) {
            return null;
        }
        return gates.get(gateName);
    }

    /**
     * The creator is set only when the gate is new.
     */
    public Gate getOrCreate(String gateName, Player player) {
        if (gates == null) {
            gates = new LinkedHashMap<>();
        }
        Gate gate = gates.get(gateName);
        if (gate == null) {
            gate = new Gate();
            gate.setCreator(UserTransformation.getUserId(player));
            gates.put(gateName, gate);
        }
        return gate;
    }

    public boolean remove(String gateName) {
        return gates != null && gates.remove(gateName) != null;
    }

    /**
     * This is a get-or-create call: an unknown name adds a new empty gate and never returns null.
     */
    public Gate getGate(String gateName) {
        if (gates == null) {
            gates = new LinkedHashMap<>();
        }
        Gate gate = gates.get(gateName);
        if (gate == null) {
            gate = new Gate();
            gates.put(gateName, gate);
        }
        return gate;
    }

    /**
     * Returns the first valid gate containing the position, in insertion order, or null if none
     * does.
     */
    public Gate findGate(Coordinate position) {
        if (gates == null) {
            return null;
        }
        for (Map.Entry<String, Gate> entry : gates.entrySet()) {
            if (entry.getValue().isValid() && entry.getValue().isIn(position)) {
                return entry.getValue();
            }
        }
        return null;
    }
}

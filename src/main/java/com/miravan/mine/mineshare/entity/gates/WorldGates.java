package com.miravan.mine.mineshare.entity.gates;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named gates for one world. Insertion order is kept so that gate lookups and listings are stable.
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
        for (Map.Entry<String, Gate> gate : gates.entrySet()) {
            if (gate.getValue().isValid() && gate.getValue().isIn(position)) {
                return gate.getValue();
            }
        }
        return null;
    }
}

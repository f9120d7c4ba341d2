package com.miravan.mine.mineshare.entity.permission;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One role of a managed group: a set of strings per component. Components without entries are
 * not stored.
 */
public class Group {
    @JsonProperty
    private EnumMap<GroupComponent, LinkedHashSet<String>> components;

    /**
     * Never null; a component without entries gives an empty set.
     */
    public Set<String> getAll(GroupComponent component) {
        // When the component is present, the stored set itself is returned, so changes to it show
        // in the group. The empty set given otherwise cannot be changed.
        if (components == null || components.get(component) == null) return Collections.emptySet();
        return components.get(component);
    }

    public boolean isInGroup(GroupComponent component, String value) {
        return getAll(component).contains(value);
    }

    public void add(GroupComponent component, String value) {
        if (components == null) components = new EnumMap<>(GroupComponent.class);
        // LinkedHashSet keeps the order of adding and ignores a value already present.
        components.computeIfAbsent(component, c -> new LinkedHashSet<>()).add(value);
    }

    /**
     * False when the group, the component or the value is absent.
     */
    public boolean remove(GroupComponent component, String value) {
        return components != null && components.get(component) != null && components.get(component).remove(value);
    }

    /**
     * Null when the group holds no token rule. Otherwise PERMANENT when the valid tokens include
     * every EVERY_TOKEN, at least one ANY_TOKEN (if any are named) and no NOT_TOKEN, else INVALID.
     */
    public Validity getTokenValidity(Set<String> validTokenNames) {
        Set<String> every = getAll(GroupComponent.EVERY_TOKEN);
        Set<String> any = getAll(GroupComponent.ANY_TOKEN);
        Set<String> not = getAll(GroupComponent.NOT_TOKEN);
        // Example: every={a}, any={b,c}, not={d}. Valid tokens {a,c} give PERMANENT; {a,c,d} and
        // {a} give INVALID.
        if (every.isEmpty() && any.isEmpty() && not.isEmpty()) return null;
        if (!validTokenNames.containsAll(every)) return Validity.INVALID;
        if (!any.isEmpty() && any.stream().noneMatch(validTokenNames::contains)) return Validity.INVALID;
        if (not.stream().anyMatch(validTokenNames::contains)) return Validity.INVALID;
        return Validity.PERMANENT;
    }
}

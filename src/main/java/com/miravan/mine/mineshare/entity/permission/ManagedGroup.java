package com.miravan.mine.mineshare.entity.permission;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumMap;

import org.bukkit.entity.Player;

/**
 * A named group of the realm, with one Group per role (ADMIN, BASE). A role is created on first
 * use.
 */
public class ManagedGroup {
    @JsonProperty
    private EnumMap<GroupType, Group> groups;

    /**
     * Null when the role was never used, which GroupCommand checks before reading members.
     */
    public Group getGroup(GroupType type) {
        if (groups == null) return null;
        return groups.get(type);
    }

    /**
     * The creator is not recorded; callers add members themselves.
     */
    public Group getOrCreateGroup(GroupType type, Player creator) {
        if (groups == null) groups = new EnumMap<>(GroupType.class);
        // computeIfAbsent returns an existing Group, so repeated calls never drop its members.
        return groups.computeIfAbsent(type, t -> new Group());
    }
}

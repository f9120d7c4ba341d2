package com.miravan.mine.mineshare.entity.realm;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.permission.WorldGroups;

/**
 * Stored part of a realm holding its managed groups.
 */
public class RealmPermissions {
    /**
     * A new realm starts with an empty group set.
     */
    @JsonProperty
    private WorldGroups groups = new WorldGroups();

    public WorldGroups getGroups() {
        return groups;
    }
}

package com.miravan.mine.mineshare.entity.permission;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.token.TokenAssignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Base of the objects with rights (gates, zones, spaces, spawners, blocks, tokens): the creator's
 * user id, one realm group id per slot of T and the tokens granted through the object. A slot
 * without a group is open to everyone.
 */
public abstract class GroupedObject<T extends Enum<T> & GroupTypeInterface> {
    @JsonProperty
    private String creator;

    /**
     * An EnumMap needs its key class on creation, which getGroupEnumClass supplies in setGroup.
     */
    @JsonProperty
    private EnumMap<T, String> groups;

    @JsonProperty
    private List<TokenAssignment> tokenAssignments;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * The stored map; null means no slot has a group, that is unrestricted.
     */
    public Map<T, String> getGroups() {
        // The stored map itself, so changes to it show in the object.
        return groups;
    }

    public String getGroup(T groupType) {
        if (groups == null) return null;
        return groups.get(groupType);
    }

    public void setGroup(T groupType, String group) {
        if (groups == null) groups = new EnumMap<>(getGroupEnumClass());
        // Putting a null group keeps the key with a null value; getGroup then returns null, the
        // same as an unset slot, so the slot is open.
        groups.put(groupType, group);
    }

    /**
     * BASE membership of the slot's group in the realm of the player's world; an unset slot is
     * open.
     */
    public boolean hasRight(T groupType, Player player) {
        return DataController.getRealmData(player.getWorld()).getRealmPermissions().getGroups()
                .isInGroup(getGroup(groupType), GroupType.BASE, player);
    }

    public Collection<TokenAssignment> getTokenAssignments() {
        // The empty list cannot be changed; when present, the stored list itself is returned.
        if (tokenAssignments == null) return Collections.emptyList();
        return tokenAssignments;
    }

    /**
     * Replaces an assignment of the same token.
     */
    public void setTokenAssignment(TokenAssignment tokenAssignment) {
        // The old assignment is removed first, so each token name has at most one assignment, and
        // the new one goes last.
        removeTokenAssignment(tokenAssignment.getToken());
        if (tokenAssignments == null) tokenAssignments = new ArrayList<>();
        tokenAssignments.add(tokenAssignment);
    }

    public boolean removeTokenAssignment(String tokenName) {
        return tokenAssignments != null && tokenAssignments.removeIf(a -> a.getToken().equals(tokenName));
    }

    @JsonIgnore
    public abstract Class<T> getGroupEnumClass();
}

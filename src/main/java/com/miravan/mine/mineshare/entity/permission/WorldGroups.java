/*
 * Holds one realm's managed groups keyed by id in insertion order, and answers whether a player
 * belongs to a group of a given GroupType and with what Validity. Both checks work through a
 * worklist of group ids that follows each group's GROUP references, with a checked set so that
 * cycles end. Direct USER membership or a reference to "all" ends the walk early. A null or "all"
 * id, a missing group, a group without an entry for the type, or an entry with no members at all
 * places no restriction. The static creator edits the creator's realm permissions through an
 * update callback.
 */
package com.miravan.mine.mineshare.entity.permission;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.user.UserTransformation;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class WorldGroups {
    /**
     * Null until the first group is created; every reader here checks for null and treats it as
     * empty.
     */
    @JsonProperty
    private LinkedHashMap<String, ManagedGroup> managedGroups;

    @JsonIgnore
    private static final String ALL_GROUP = "all";

    @JsonIgnore
    private static final String SEPARATOR = ":";

    /**
     * The lambda cannot assign a local, so the generated id is passed out through a one-element
     * array. The creator goes into both ADMIN and BASE of the new group, named like
     * "prefix:name:owner".
     */
    public static String createNewManagedGroup(Player creator, String prefix, String name) {
        String[] res = new String[1];
        String creatorId = UserTransformation.getUserId(creator);
        DataController.getRealmData(creator.getWorld()).getVersionedRealmPermissions().update(permissions -> {
            res[0] = permissions.getGroups().createNewManagedGroup(prefix + SEPARATOR + name + SEPARATOR + "owner");
            permissions.getGroups().getManagedGroup(res[0]).getOrCreateGroup(GroupType.ADMIN, creator).add(GroupComponent.USER, creatorId);
            permissions.getGroups().getManagedGroup(res[0]).getOrCreateGroup(GroupType.BASE, creator).add(GroupComponent.USER, creatorId);
        });
        return res[0];
    }

    @JsonIgnore
    public Set<String> getAll() {
        if (managedGroups == null) return Collections.emptySet();
        // Returns the map's live key-set view rather than a copy, so later group changes show
        // through it.
        return managedGroups.keySet();
    }

    @JsonIgnore
    public Set<String> getAllAdministrated(Player user) {
        if (managedGroups == null) return Collections.emptySet();
        // Keeps an id only if isAdmin holds, which by isInGroup's rules also includes groups that
        // have no ADMIN entry or an empty one.
        return managedGroups.entrySet().stream()
                .filter(entry -> isAdmin(entry.getKey(), user))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    public boolean remove(String id) {
        // False both when no map exists yet and when the id was absent.
        return managedGroups != null && managedGroups.remove(id) != null;
    }

    public ManagedGroup getManagedGroup(String groupId) {
        if (managedGroups == null) return null;
        return managedGroups.get(groupId);
    }

    public String createNewManagedGroup(String name) {
        if (managedGroups == null) managedGroups = new LinkedHashMap<>();
        String nameToUse = name;
        int index = 1;
        // Suffixes are added to the original name, not stacked: if "p:n:owner" and "p:n:owner:1"
        // are taken, the result is "p:n:owner:2".
        while (managedGroups.get(nameToUse) != null) {
            nameToUse = name + SEPARATOR + index;
            index++;
        }
        managedGroups.put(nameToUse, new ManagedGroup());
        return nameToUse;
    }

    public void removeManagedGroup(String groupId) {
        if (managedGroups == null) return;
        managedGroups.remove(groupId);
    }


    /**
     * Unlike getManagedGroup, this never returns null, because it creates the map and an empty
     * group on demand.
     */
    public ManagedGroup getOrCreateManagedGroup(String groupId) {
        if (managedGroups == null) managedGroups = new LinkedHashMap<>();
        ManagedGroup managedGroup = managedGroups.get(groupId);
        if (managedGroup == null) {
            managedGroup = new ManagedGroup();
            managedGroups.put(groupId, managedGroup);
        }
        return managedGroup;
    }

    public boolean isAdmin(String group, Player player) {
        return isInGroup(group, GroupType.ADMIN, player);
    }

    public Validity getValidity(String groupId, GroupType type, Player player) {
        // A null or "all" id, or an unknown group or type, imposes nothing, so access is
        // permanent.
        if (groupId == null) return Validity.PERMANENT;
        if (ALL_GROUP.equals(groupId)) return Validity.PERMANENT;
        if (managedGroups == null) return Validity.PERMANENT;
        ManagedGroup managedGroup = managedGroups.get(groupId);
        if (managedGroup == null) return Validity.PERMANENT;
        Group group = managedGroup.getGroup(type);
        if (group == null) return Validity.PERMANENT;
        // A group whose every component is empty also restricts no one.
        boolean hasNonEmpty = false;
        for (GroupComponent component : GroupComponent.values()) {
            if (!group.getAll(component).isEmpty()) {
                hasNonEmpty = true;
                break;
            }
        }
        if (!hasNonEmpty) return Validity.PERMANENT;
        String userId = UserTransformation.getUserId(player);
        // The user's token ids are fetched once from the world's realm tokens and reused for every
        // group that is visited.
        Set<String> validTokens = DataController.getRealmData(player.getWorld()).getRealmTokens().getValidUserTokens(userId);
        Set<String> toCheck = new HashSet<>();
        Set<String> checked = new HashSet<>();
        toCheck.add(groupId);
        Validity currentValidity = null;
        // Each reached group can grant PERMANENT through direct USER membership or an "all"
        // reference. Otherwise the best token validity across all reached groups is kept through
        // Validity.max.
        while (!toCheck.isEmpty()) {
            String currentId = toCheck.iterator().next();
            toCheck.remove(currentId);
            checked.add(currentId);
            ManagedGroup currentManagedGroup = managedGroups.get(currentId);
            if (currentManagedGroup == null) continue;
            Group currentGroup = currentManagedGroup.getGroup(type);
            if (currentGroup == null) continue;
            if (currentGroup.isInGroup(GroupComponent.USER, userId)) return Validity.PERMANENT;
            currentValidity = Validity.max(currentValidity, currentGroup.getTokenValidity(validTokens));
            for (String id : currentGroup.getAll(GroupComponent.GROUP)) {
                if (ALL_GROUP.equals(id)) return Validity.PERMANENT;
                if (!checked.contains(id)) toCheck.add(id);
            }
        }
        // This is null only if every reached group's token validity was null. An INVALID result
        // means no token granted access.
        return currentValidity;
    }

    /**
     * Follows the same walk as getValidity, but answers true at the first valid token validity
     * instead of taking the maximum.
     */
    public boolean isInGroup(String groupId, GroupType type, Player player) {
        if (groupId == null) return true;
        if (ALL_GROUP.equals(groupId)) return true;
        if (managedGroups == null) return true;
        ManagedGroup managedGroup = managedGroups.get(groupId);
        if (managedGroup == null) return true;
        Group group = managedGroup.getGroup(type);
        if (group == null) return true;
        boolean hasNonEmpty = false;
        for (GroupComponent component : GroupComponent.values()) {
            if (!group.getAll(component).isEmpty()) {
                hasNonEmpty = true;
                break;
            }
        }
        if (!hasNonEmpty) return true;
        String userId = UserTransformation.getUserId(player);
        Set<String> validTokens = DataController.getRealmData(player.getWorld()).getRealmTokens().getValidUserTokens(userId);
        Set<String> toCheck = new HashSet<>();
        Set<String> checked = new HashSet<>();
        toCheck.add(groupId);
        while(!toCheck.isEmpty()) {
            String currentId = toCheck.iterator().next();
            toCheck.remove(currentId);
            checked.add(currentId);
            ManagedGroup currentManagedGroup = managedGroups.get(currentId);
            if (currentManagedGroup == null) continue;
            Group currentGroup = currentManagedGroup.getGroup(type);
            if (currentGroup == null) continue;
            if (currentGroup.isInGroup(GroupComponent.USER, userId)) return true;
            Validity tokenValidity = currentGroup.getTokenValidity(validTokens);
            // A null token validity counts as granting nothing.
            if (tokenValidity != null && tokenValidity.isValid()) return true;
            for (String id : currentGroup.getAll(GroupComponent.GROUP)) {
                if (ALL_GROUP.equals(id)) return true;
                if (!checked.contains(id)) toCheck.add(id);
            }
        }
        return false;
    }
}

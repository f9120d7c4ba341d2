/*
 * Keeps a world's named zones in claim order, together with world-level groups per ZoneGroupType,
 * and resolves points to LocationRights. getLocationRights returns the first valid zone containing
 * a point, falling back to world-level rights. LocationRights in turn calls hasWorldRight and
 * getExileZone back on this object. Both maps are created on first write, and readers treat a null
 * map as empty or unrestricted.
 */
package com.miravan.mine.mineshare.entity.zone;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.data.WorldRef;
import com.miravan.mine.mineshare.entity.permission.Group;
import com.miravan.mine.mineshare.entity.permission.GroupComponent;
import com.miravan.mine.mineshare.entity.permission.GroupType;
import com.miravan.mine.mineshare.entity.permission.ManagedGroup;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.user.UserTransformation;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class WorldZones extends WorldRef {

    /**
     * Insertion order matters: when valid zones overlap, getLocationRights picks the one claimed
     * first.
     */
    @JsonProperty
    private LinkedHashMap<String, Zone> zones;
    //groups of the whole world, per zone group type
    @JsonProperty
    private EnumMap<ZoneGroupType, String> worldGroups;

    //zone containing the exile coordinate, null if there is none
    @JsonIgnore
    public String getExileZone(){
        // Null when no exile coordinate is set or it lies in no valid zone; LocationRights then
        // skips its exile rule.
        Coordinate exileCoordinate = DataController.getWorldData(getWorld()).getWorldSettings().getExileCoordinate();
        if(exileCoordinate == null){
            return null;
        }
        return getLocationRights(exileCoordinate).getZoneName();
    }
    
    /**
     * Matches on the creator id recorded when the zone was claimed.
     */
    public Set<String> getCreatedZones(Player player) {
        if (zones == null) {
            return Collections.emptySet();
        }
        String creator = UserTransformation.getUserId(player);
        Set<String> createdZones = new HashSet<>();
        for (Map.Entry<String, Zone> e : zones.entrySet()) {
            if (creator.equals(e.getValue().getCreator())) {
                createdZones.add(e.getKey());
            }
        }

        return createdZones;
    }

    /**
     * Counts only zones the player created, not ones they hold through groups.
     */
    public int getUserZoneAreaInChunks(Player player) {
        if (zones ==  null) {
            return 0;
        }
        String creator = UserTransformation.getUserId(player);
        int total = 0;
        for (Map.Entry<String, Zone> e : zones.entrySet()) {
            if(creator.equals(e.getValue().getCreator())){
                total += e.getValue().getChunkArea();
            }
        }
        return total;
    }

    public String getWorldGroup(ZoneGroupType type) {
        if(worldGroups == null){
            return null;
        }
        return worldGroups.get(type);
    }

    /**
     * Unrestricted if any link is missing (no world groups, no name for the type, no managed
     * group, or no group of that kind), or if the group is empty.
     */
    public boolean isUnrestrictedGroup(ZoneGroupType zoneGroupType, GroupType groupType) {
        if(worldGroups == null){
            return true;
        }
        String groupName = worldGroups.get(zoneGroupType);
        if(groupName == null){
            return true;
        }
        ManagedGroup managedGroup = DataController.getRealmData(getWorld()).getRealmPermissions().getGroups()
                                               .getManagedGroup(groupName);
        if(managedGroup == null){
            return true;
        }
        Group group = managedGroup.getGroup(groupType);
        if(group == null){
            return true;
        }
        // True only when no GroupComponent has any entry.
        return Arrays.stream(GroupComponent.values()).filter(g -> !group.getAll(g).isEmpty()).findFirst().isEmpty();
    }

    //single group
    public void setWorldGroup(ZoneGroupType type, String group) {
        if (worldGroups == null) {
            worldGroups = new EnumMap<>(ZoneGroupType.class);
        }
        worldGroups.put(type, group);
    }

    @JsonIgnore
    public Set<String> getAll() {
        if(zones == null){
            return Collections.emptySet();
        }
        return zones.keySet();
    }

    /**
     * Collects into a new set the names of zones whose own OWNER right the player holds, as
     * decided by each Zone.
     */
    @JsonIgnore
    public Set<String> getAllOwned(Player player){
        if(zones == null){
            return Collections.emptySet();
        }
        return zones.entrySet().stream()
                    .filter(e -> e.getValue().hasRight(ZoneGroupType.OWNER, player))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet());
    }
    
    public boolean remove(String zoneName) {
        if(zones == null){
            return false;
        }
        return zones.remove(zoneName) != null;
    }

    /**
     * Get-or-create: an existing zone comes back unchanged with its original creator. A new one
     * records the player as creator, goes to the end of the claim order, and gets no area here.
     */
    public Zone claim(String zoneName, Player player) {
        if (zones == null) {
            zones = new LinkedHashMap<>();
        }
        Zone zone = zones.get(zoneName);
        if (zone == null) {
            zone =new Zone();
            zone.setCreator(UserTransformation.getUserId(player));
            zones.put(zoneName, zone);
        }

        return zone;
    }

    public Zone get(String zoneName) {
        if (zones == null) {
            return null;
        }
        return zones.get(zoneName);
    }

    /**
     * With no world groups, every player holds every right, OWNER included. Otherwise a player
     * outside the type's group still passes as an OWNER member. The recursion is at most one
     * level, because the OWNER case returns false directly; for example, a player only in the
     * OWNER group is granted ALLOW_BUILD.
     */
    public boolean hasWorldRight(ZoneGroupType groupType, Player player) {
        if (worldGroups == null) {
            return true;
        }
        String groupName = worldGroups.get(groupType);
        if(DataController.getRealmData(getWorld()).getRealmPermissions().getGroups()
                .isInGroup(groupName, GroupType.BASE, player)) {
            return true;
        } else {
            if(!ZoneGroupType.OWNER.equals(groupType)) {
                return hasWorldRight(ZoneGroupType.OWNER, player);
            } else return false;
        }
    }

    public LocationRights getLocationRights(Coordinate point) {
        // With no zones, or no valid zone containing the point, the result is world-level rights
        // from worldGroups, which may be null.
        if(zones == null){
            return new LocationRights(getWorld(), worldGroups);
        }
        for(Map.Entry<String, Zone> e : zones.entrySet()){
            // Invalid zones are skipped even when they contain the point.
            if(e.getValue().isValid() && e.getValue().isIn(point)){
                return new LocationRights(getWorld(), e.getKey(), e.getValue());
            }
        }

        return new LocationRights(getWorld(), worldGroups);
    }

    @JsonIgnore
    public long getTotalSnapshotsSize(){
        if(zones == null)
            return 0;
        long result = 0;
        for(Map.Entry<String, Zone> e : zones.entrySet()){
            result += e.getValue().getTotalSnapshotsSize();
        }
        return result;
    }
}

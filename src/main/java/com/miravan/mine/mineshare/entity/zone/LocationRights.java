/*
 * Answers whether a player may act at a place, using one zone's group map or, outside zones, the
 * world's group map; a null map means no restriction. hasRight and getValidity run the same checks
 * in the same order. Each call reads world data, realm group membership and the player's exile
 * flag, so results follow current state. Equality and hashing use only the zone name.
 */
package com.miravan.mine.mineshare.entity.zone;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.GroupType;
import com.miravan.mine.mineshare.entity.permission.Validity;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldData;

import java.util.Map;
import java.util.Objects;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class LocationRights {

    /**
     * Null for world-level rights; when an exile zone exists, an exiled player is therefore denied
     * entrance at any world-level location.
     */
    private final String zoneName;
    private final Map<ZoneGroupType, String> effectiveGroups;
    private final Zone zone;
    private final World world;
    /**
     * We DO support two locationRights in the same location being different objects.
     */
    @Override
    public boolean equals(Object o) {
        // Two world-level instances are equal even when their group maps differ, since both have a
        // null zone name.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationRights rights = (LocationRights) o;

        return Objects.equals(zoneName, rights.zoneName);
    }

    @Override
    public int hashCode() {
        return zoneName != null ? zoneName.hashCode() : 0;
    }

    public String getZoneName() {
        return zoneName;
    }

    /**
     * Returns null both when the whole location is unrestricted and when no group is assigned for
     * that type.
     */
    public String getEffectiveGroup(ZoneGroupType groupType) {
        return effectiveGroups == null ? null : effectiveGroups.get(groupType);
    }

    /**
     * A world owner passes outright. Otherwise the player must belong to the base group named for
     * this type. For ALLOW_ENTRANCE, an exiled player also passes only in the exile zone, and only
     * when an exile zone exists.
     */
    @JsonIgnore
    public boolean hasRight(ZoneGroupType groupType, Player player) {
        if (effectiveGroups == null) {
            return true;
        }
        WorldData worldData = DataController.getWorldData(world);
        WorldZones worldZones = worldData.getWorldZones();
        if(worldZones.hasWorldRight(ZoneGroupType.OWNER, player)){
            return true;
        }
        String effectiveGroup = effectiveGroups.get(groupType);
        if(!DataController.getRealmData(world).getRealmPermissions()
                .getGroups().isInGroup(effectiveGroup, GroupType.BASE, player)){
            return false;
        }
        //extra rule: the exiled person can see only the exile zone.
        if(ZoneGroupType.ALLOW_ENTRANCE.equals(groupType)) {
            if (UserDataController.getOrCreateUserData(player).getSettings().isExiled()) {
                String exileZone = worldData.getWorldZones().getExileZone();
                if(exileZone != null){
                    return exileZone.equals(this.zoneName);
                }
            }
        }
        return true;
    }

    /**
     * Follows the same order as hasRight: unrestricted, owner, base group, then exile. Being in
     * the exile zone makes entrance permanent for an exiled player, and any other place invalid.
     */
    public Validity getValidity(ZoneGroupType groupType, Player player) {
        if (effectiveGroups == null) {
            return Validity.PERMANENT;
        }
        WorldData worldData = DataController.getWorldData(world);
        WorldZones zones = worldData.getWorldZones();
        if(zones.hasWorldRight(ZoneGroupType.OWNER, player)){
            return Validity.PERMANENT;
        }
        String effectiveGroup = effectiveGroups.get(groupType);
        Validity baseValidity = DataController.getRealmData(world).getRealmPermissions()
                .getGroups().getValidity(effectiveGroup, GroupType.BASE, player);
        if(baseValidity == Validity.INVALID){
            return Validity.INVALID;
        }
        //extra rule: the exiled person stays permanently in the exile zone, and can enter no other.
        if(ZoneGroupType.ALLOW_ENTRANCE.equals(groupType)) {
            if (UserDataController.getOrCreateUserData(player).getSettings().isExiled()) {
                String exileZone = worldData.getWorldZones().getExileZone();
                if(exileZone != null) {
                    return exileZone.equals(this.zoneName) ? Validity.PERMANENT : Validity.INVALID;
                }
            }
        }
        // Any base validity other than INVALID is passed through unchanged when the exile rule
        // does not apply.
        return baseValidity;
    }

    public Zone getZone() {
        return zone;
    }

    /**
     * Groups come from the zone, so zone must not be null; a zone whose getGroups() is null makes
     * this location unrestricted.
     */
    public LocationRights(World world, String zoneName, Zone zone) {
        this.zoneName = zoneName;
        this.zone = zone;
        this.effectiveGroups = zone.getGroups();
        this.world = world;
    }

    /**
     * World-level rights with no zone; the map may be null, which leaves the location
     * unrestricted.
     */
    public LocationRights(World world ,Map<ZoneGroupType, String> effectiveGroups) {
        this.zoneName = null;
        this.zone = null;
        this.effectiveGroups = effectiveGroups;
        this.world = world;
    }

    @Override
    public String toString() {
        // Renders, for example, "zone=spawn:OWNER->admins,ALLOW_BUILD->builders" or "world:no
        // groups", with entries in the map's iteration order.
        StringBuilder builder = new StringBuilder();

        if (zoneName == null) {
            builder.append("world");
        } else {
            builder.append("zone=").append(zoneName);
        }
        builder.append(":");
        if (effectiveGroups == null) {
            builder.append("no groups");
        } else {
            boolean needsComma = false;
            for (Map.Entry<ZoneGroupType, String> e : effectiveGroups.entrySet()) {
                if(needsComma){
                    builder.append(",");
                }
                needsComma = true;
                builder.append(e.getKey()).append("->").append(e.getValue());
            }
        }

        return builder.toString();
    }
}

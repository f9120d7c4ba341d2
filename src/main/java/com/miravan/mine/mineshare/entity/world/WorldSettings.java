/*
 * Holds per-world limits, boolean rules and the exile location, persisted through Jackson:
 * @JsonProperty fields are stored, while the static defaults and derived accessors are
 * @JsonIgnore. The exile coordinate is kept as a plain int array indexed by Axis.index() and
 * rebuilt into a Coordinate on read. sendToExile combines these settings with WorldZones rights
 * and the player's user data. Depending on those, it only notifies an owner, punishes the player
 * in place, teleports them to exile, or kills them when they already stand in the exile zone.
 * Boolean rules fall back to each rule's own default when unset.
 */
package com.miravan.mine.mineshare.entity.world;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.data.WorldRef;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.zone.LocationRights;
import com.miravan.mine.mineshare.entity.zone.WorldZones;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * World settings that are not references to other entities.
 */
public class WorldSettings extends WorldRef {

    @JsonIgnore
    private static final int DEFAULT_MAX_ZONE_CHUNKS = 200;
    @JsonIgnore
    private static final int DEFAULT_MAX_GATE_BLOCKS = 27; //gate of 3x3x3
    @JsonIgnore
    private static final int DEFAULT_MAX_SPACE_BLOCKS = 1000;
    @JsonIgnore
    private static final int DEFAULT_MAX_SPAWNER_BLOCKS = 10000;
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, which still fits in an int.
     */
    @JsonIgnore
    private static final int DEFAULT_MAX_WORLD_ZONE_SNAPSHOT_SIZE = 100 * 1024 * 1024;//100 MB of snapshots in total for all the zones
    @JsonIgnore
    private static final int DEFAULT_MAX_WORLD_SPACE_SNAPSHOT_SIZE = 10 * 1024 * 1024;//10 MB of snapshots in total for all the spaces
    @JsonIgnore
    private static final int DEFAULT_MAX_SPACE_SNAPSHOT_SIZE_TO_KEEP_IN_CACHE = 1024;//1KB of snapshots (for single space snapshot) keeps in cache
    /**
     * Works out to 60 × 1024 = 61,440 ms.
     */
    @JsonIgnore
    private static final int DEFAULT_MAX_SPACE_SNAPSHOT_CACHE_DURATION_MILLIS = 60 * 1024;//Minute in millis (some more) of a number of space snapshots in cache, when a copy is not used.

    /**
     * When deserialized, a value present in the stored data overwrites these initializers, and
     * absent keys keep the defaults above.
     */
    @JsonProperty
    private int maximumZoneSizePerPlayerInChunks = DEFAULT_MAX_ZONE_CHUNKS;
    @JsonProperty
    private int maximumGateSizePerPlayerInBlocks = DEFAULT_MAX_GATE_BLOCKS;
    @JsonProperty
    private int maximumSpaceSizePerPlayerInBlocks = DEFAULT_MAX_SPACE_BLOCKS;
    @JsonProperty
    private int maximumSpawnerSizePerPlayerInBlocks = DEFAULT_MAX_SPAWNER_BLOCKS;

    @JsonProperty
    private int worldMaxTotalZoneSnapshotSize = DEFAULT_MAX_WORLD_ZONE_SNAPSHOT_SIZE;
    @JsonProperty
    private int worldMaxTotalSpaceSnapshotSize = DEFAULT_MAX_WORLD_SPACE_SNAPSHOT_SIZE;
    @JsonProperty
    private int maximumSpaceSnapshotSizeToKeepInCache = DEFAULT_MAX_SPACE_SNAPSHOT_SIZE_TO_KEEP_IN_CACHE;
    @JsonProperty
    private int maximumSpaceSnapshotCacheDurationMillis = DEFAULT_MAX_SPACE_SNAPSHOT_CACHE_DURATION_MILLIS;

    //realm the world belongs to
    @JsonProperty
    private String realmUUID;
    /**
     * Holds only rules that were set explicitly, and stays null until the first
     * setBooleanRuleValue call.
     */
    @JsonProperty
    private Map<WorldBooleanRule, Boolean> worldBooleanRules;

    @JsonProperty
    private String exileOverToken;

    /**
     * Three values once set, one per Axis at the position given by Axis.index(); null means no
     * exile location is configured.
     */
    @JsonProperty
    private int[] exileCoordinate;

    public int getWorldMaxTotalZoneSnapshotSize() {
        return worldMaxTotalZoneSnapshotSize;
    }

    public void setWorldMaxTotalZoneSnapshotSize(int worldMaxTotalZoneSnapshotSize) {
        this.worldMaxTotalZoneSnapshotSize = worldMaxTotalZoneSnapshotSize;
    }

    public int getMaximumZoneSizePerPlayerInChunks() {
        return maximumZoneSizePerPlayerInChunks;
    }

    public void setMaximumZoneSizePerPlayerInChunks(int maximumZoneSizePerPlayerInChunks) {
        this.maximumZoneSizePerPlayerInChunks = maximumZoneSizePerPlayerInChunks;
    }

    public int getMaximumGateSizePerPlayerInBlocks() {
        return maximumGateSizePerPlayerInBlocks;
    }

    public void setMaximumGateSizePerPlayerInBlocks(int maximumGateSizePerPlayerInBlocks) {
        this.maximumGateSizePerPlayerInBlocks = maximumGateSizePerPlayerInBlocks;
    }

    public int getMaximumSpawnerSizePerPlayerInBlocks() {
        return maximumSpawnerSizePerPlayerInBlocks;
    }

    public void setMaximumSpawnerSizePerPlayerInBlocks(int maximumSpawnerSizePerPlayerInBlocks) {
        this.maximumSpawnerSizePerPlayerInBlocks = maximumSpawnerSizePerPlayerInBlocks;
    }

    public int getMaximumSpaceSizePerPlayerInBlocks() {
        return maximumSpaceSizePerPlayerInBlocks;
    }

    public void setMaximumSpaceSizePerPlayerInBlocks(int maximumSpaceSizePerPlayerInBlocks) {
        this.maximumSpaceSizePerPlayerInBlocks = maximumSpaceSizePerPlayerInBlocks;
    }

    /**
     * Returns null when no exile location is set; otherwise each axis of the Coordinate reads the
     * stored array at that axis's index.
     */
    @JsonIgnore
    public Coordinate getExileCoordinate(){
        if(exileCoordinate == null){
            return null;
        }
        return new Coordinate(axis -> exileCoordinate[axis.index()]);
    }

    /**
     * Converts to the three-element array form that is serialized.
     */
    @JsonIgnore
    public void setExileCoordinate(Coordinate coordinate) {
        this.exileCoordinate = fromCoordinate(coordinate);
    }

    /**
     * The array has length 3, so every Axis.index() must lie within 0..2.
     */
    @JsonIgnore
    private int[] fromCoordinate(Coordinate coordinate){
        int[] result = new int[3];
        for (Axis axis : Axis.values()) {
            result[axis.index()] = coordinate.axis(axis);
        }
        return result;
    }



    /**
     * A world owner only gets a notice. Otherwise, with an exile coordinate the player may enter,
     * the player is teleported there and flagged exiled. The exception is when that point lies in
     * a zone and the player already stands in the same zone; then health is set to 0. With no
     * coordinate, or no entrance right there, the player takes 1 damage and confusion instead.
     */
    @JsonIgnore
    public void sendToExile(Player player, String sinDescription) {
        WorldData worldData = DataController.getWorldData(player.getWorld());
        WorldZones zones = worldData.getWorldZones();
        //if you elected yourself a world owner, then you get exempted
        if(!zones.hasWorldRight(ZoneGroupType.OWNER, player)){

            // Read from the settings of the player's current world, not from this object's fields.
            Coordinate coordinate = worldData.getWorldSettings().getExileCoordinate();
            boolean punished = true;
            //sending to the exile coordinate when the player may enter there
            if(coordinate != null) {
                LocationRights rights = zones.getLocationRights(coordinate);
                // For an already exiled player, the exile rule in LocationRights.hasRight is met
                // here, since the exile zone is the zone holding this very coordinate; only the
                // group checks can still refuse.
                if (rights.hasRight(ZoneGroupType.ALLOW_ENTRANCE, player) ) {
                    punished = false;
                    // The kill check applies only when the exile point lies in a zone; an exile
                    // point in zone-free area always leads to a teleport.
                    if (rights.getZone() != null) {
                        LocationRights sinRights = zones.getLocationRights(new Coordinate(player.getLocation()));
                        //already in the exile zone
                        if(sinRights.getZone() != null && rights.getZoneName().equals(sinRights.getZoneName())){
                            player.setHealth(0D);
                            CommandHelper.userInfo(player, "You are killed in exile. " + sinDescription);
                            return;
                        }
                    }
                }
            }
            if(punished){
                player.damage(1D);
                // 200 ticks is 10 seconds at the standard 20 ticks per second, with amplifier 2.
                player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 200, 2));
                CommandHelper.userInfo(player, 
                        "Punished: " + sinDescription);
            } else {
                // Keeps the player's current yaw and pitch so only the position changes.
                Location location = new Location(player.getWorld(), coordinate.axis(Axis.X),
                        coordinate.axis(Axis.Y), coordinate.axis(Axis.Z),
                        player.getLocation().getYaw(), player.getLocation().getPitch());
                player.teleport(location);
                player.getWorld().playSound(location, Sound.ENCHANT_THORNS_HIT, 5, 1);
                // This flag is what makes LocationRights limit the player's entrance to the exile
                // zone from now on.
                UserDataController.getOrCreateUserData(player).updateSettings(s -> s.setExiled(true));
                CommandHelper.userInfo(player, "You are in exile: " + sinDescription);
            }
        } else {
            CommandHelper.userInfo(player, "As owner you are not punished for: " + sinDescription);
        }
    }

    /**
     * One console string per WorldBooleanRule in enum order, each rendered with its effective
     * value, including rules never set.
     */
    @JsonIgnore
    public List<String> getAllBooleanRules() {
        List<String> allRules = new ArrayList<>();
        for(WorldBooleanRule rule : WorldBooleanRule.values()){
            allRules.add(rule.getConsoleName(getBooleanRuleValue(rule)));
        }
        return allRules;
    }

    /**
     * Uses the rule's own default both when no rule was ever set and when only this rule is
     * absent.
     */
    @JsonIgnore
    public boolean getBooleanRuleValue(WorldBooleanRule rule) {
        if(worldBooleanRules == null){
            return rule.getDefault();
        }
        return worldBooleanRules.getOrDefault(rule, rule.getDefault());
    }

    /**
     * The exemption rule, when on, admits anyone, even a null player. Otherwise a null player is
     * refused, and others need the world OWNER right, which WorldZones grants to all players when
     * no world groups exist.
     */
    @JsonIgnore
    public boolean worldOwnerOrAllowed(Player player, WorldBooleanRule exemptionRule) {
        if(getBooleanRuleValue(exemptionRule))
            return true;
        if(player != null) {
            return DataController.getWorldData(player.getWorld()).getWorldZones()
                                                                 .hasWorldRight(ZoneGroupType.OWNER, player);
        }
        return false;
    }
    
    /**
     * Creates the map on first use; a stored value then overrides getDefault() even when it equals
     * it.
     */
    @JsonIgnore
    public void setBooleanRuleValue(WorldBooleanRule rule, boolean value) {
        if(worldBooleanRules == null){
            worldBooleanRules = new HashMap<>();
        }
        worldBooleanRules.put(rule, value);
    }

    public String getExileOverToken() {
        return exileOverToken;
    }

    public void setExileOverToken(String exileOverToken) {
        this.exileOverToken = exileOverToken;
    }

    public String getRealmUUID() {
        return realmUUID;
    }

    
    public void setRealmUUID(String realmUUID) {
        this.realmUUID = realmUUID;
    }

    /**
     * Widens the stored int to long, while the other snapshot limits are returned as int.
     */
    public long getWorldMaxTotalSpaceSnapshotSize() {
        return worldMaxTotalSpaceSnapshotSize;
    }

    public int getMaximumSpaceSnapshotSizeToKeepInCache() {
        return maximumSpaceSnapshotSizeToKeepInCache;
    }

    public int getMaximumSpaceSnapshotCacheDurationMillis() {
        return maximumSpaceSnapshotCacheDurationMillis;
    }
}

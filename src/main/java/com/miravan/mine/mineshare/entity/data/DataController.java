package com.miravan.mine.mineshare.entity.data;

import com.miravan.mine.mineshare.entity.realm.RealmData;
import com.miravan.mine.mineshare.entity.world.WorldData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;

/**
 * Class contains in-memory cached representation of realm and world data.
 */
public class DataController {

    /**
     * key: realm UUID taken from the world settings.
     */
    private final static Map<String, RealmData> realmData;

    /**
     * Stored in-memory WorldData for all worlds of the server.
     * key: UUID of the world.
     */
    private final static Map<String, WorldData> worldData;

    static {
        realmData = new HashMap<>();
        worldData = new HashMap<>();
    }

    /**
     * Inits information about all worlds and realms. Worlds without a realm get the
     * last discovered realm assigned, or a newly generated one if no realm is known.
     * Addon worlds of each realm that are not loaded yet are created.
     */
    public static void init() {
        // Both maps are cleared first so a repeated init rebuilds them from the current worlds
        // instead of mixing in stale entries.
        realmData.clear();
        worldData.clear();


        // Worlds are scanned in the order Bukkit.getWorlds returns them, so when several realms
        // exist the realm UUID of the last world that has one wins.
        String lastKnownRealmUUID = null;
        for (World world : Bukkit.getWorlds()) {
            WorldData currentWorldData = new WorldData(world);
            worldData.put(world.getUID().toString(), currentWorldData);
            String worldRealmUUID = currentWorldData.getWorldSettings().getRealmUUID();
            if (worldRealmUUID != null)
                lastKnownRealmUUID = worldRealmUUID;
        }

        // if no realms are discovered, a new realm UUID is generated.
        if (lastKnownRealmUUID == null) {
            lastKnownRealmUUID = UUID.randomUUID().toString();
            Bukkit.getLogger().info("No realms have been discovered, generate a new one: " + lastKnownRealmUUID);
        }

        final String finalLastKnownRealmUUID = lastKnownRealmUUID;
        // This second pass needs the realm UUID fixed by the first pass, so unassigned worlds can
        // only be updated once every world has been read.
        for (World world : Bukkit.getWorlds()) {
            WorldData currentWorldData = worldData.get(world.getUID().toString());
            if (currentWorldData.getWorldSettings().getRealmUUID() == null) {
                // The assignment is written through the versioned settings, so it is posted to the
                // store and not only kept in memory.
                currentWorldData.getVersionedWorldSettings().update(r -> r.setRealmUUID(finalLastKnownRealmUUID));
                Bukkit.getLogger().info("Realm " + finalLastKnownRealmUUID + " is assigned to world " + world.getUID() + " " + world.getName());
            }

            // Only the first world met for a realm UUID is passed to RealmData; later worlds of
            // the same realm reuse that entry.
            if (realmData.get(currentWorldData.getWorldSettings().getRealmUUID()) == null)
                realmData.put(currentWorldData.getWorldSettings().getRealmUUID(),
                        new RealmData(world, currentWorldData.getWorldSettings().getRealmUUID()));
        }

        for (Map.Entry<String, RealmData> realmDataEntry : realmData.entrySet()) {
            // The addon list is copied into a new set so removing already loaded worlds does not
            // change the realm settings.
            Set<String> addonWorlds = new HashSet<>(realmDataEntry.getValue().getRealmSettings().getAddonWorlds());
            for (World world : Bukkit.getWorlds()) {
                // Addon worlds are matched by world name, not by UUID, so a loaded world with the
                // same name is never created again.
                addonWorlds.remove(world.getName());
            }
            for (String worldName : addonWorlds) {
                try {
                    // A failure for one addon world is logged and the loop goes on to the next
                    // addon, so init still completes.
                    World world = (new WorldCreator(worldName)).createWorld();
                    Bukkit.getServer().getWorlds().add(world);
                    WorldData newWorldData = new WorldData(world);
                    // Addon worlds get a WorldData entry but are not given a realm in the pass
                    // above, because that pass ran before they existed.
                    worldData.put(world.getUID().toString(), newWorldData);
                    Bukkit.getLogger().info("Loaded addon " + worldName + " (" + world.getUID() + ") from realm " + realmDataEntry.getKey());
                } catch (Exception e) {
                    Bukkit.getLogger().severe("Failed loading " + worldName + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * @param world bukkit world for extracting realm data
     * @return realm data related to the realm UUID assigned to the specified world.
     */
    public static RealmData getRealmData(World world) {
        // Throws a NullPointerException if the world was never registered by init, because
        // getWorldData then returns null.
        return realmData.get(getWorldData(world).getWorldSettings().getRealmUUID());
    }

    /**
     * @param world bukkit world for extracting world data
     * @return world data related to the specified world based on UUID of the specified world.
     */
    public static WorldData getWorldData(World world) {
        return worldData.get(world.getUID().toString());
    }
}

/*
 * Starts and drives the plug-in on the server. onEnable writes a default config if needed,
 * configures RoStore from the two rostore keys, initialises DataController, calls
 * DeadWorldCopy.restore on each loaded world, wires the share command and nine listeners, and
 * starts a one-tick timer; onDisable calls DeadWorldCopy.copy on each loaded world. Each tick
 * first updates every user through tickPlayer, then, for every world that has data, closes expired
 * opened doors and ticks its spawners and spaces. tickPlayer updates selection and area targeting,
 * shows the zone, opens a pending fake chest once, then either evicts a player who lacks the
 * entrance right at their position or lets them travel through the first usable gate they stand
 * in.
 */
package com.miravan.mine.mineshare;

import com.miravan.mine.mineshare.entity.area.AreaState;
import com.miravan.mine.mineshare.entity.cage.DeadWorldCopy;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.gates.Gate;
import com.miravan.mine.mineshare.entity.gates.GateGroupType;
import com.miravan.mine.mineshare.entity.gates.WorldGates;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.EvictionLocation;
import com.miravan.mine.mineshare.entity.primitives.NearLocation;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;
import com.miravan.mine.mineshare.listener.BlockBreakListener;
import com.miravan.mine.mineshare.listener.BlockCanBuildListener;
import com.miravan.mine.mineshare.listener.BlockIgniteListener;
import com.miravan.mine.mineshare.listener.BlockPlaceListener;
import com.miravan.mine.mineshare.listener.EntityExplodeListener;
import com.miravan.mine.mineshare.listener.LoadChunkListener;
import com.miravan.mine.mineshare.listener.PlayerBucketEmptyListener;
import com.miravan.mine.mineshare.listener.PlayerInteractListener;
import com.miravan.mine.mineshare.listener.PlayerJoinListener;
import com.miravan.mine.mineshare.rostore.RoStore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: configures the store, loads the worlds' data, registers the share command
 * and the listeners, and runs the work that is due on every tick.
 */
public class MineShare extends JavaPlugin {

    @Override
    public void onEnable() {
        // Bukkit writes the bundled config.yml only when no config file exists yet, so the rostore
        // keys read next come from the server's file or from the bundled defaults.
        saveDefaultConfig();
        RoStore.configure(getConfig().getString("rostore.url"), getConfig().getString("rostore.api-key"));
        // Initialised before the per-world restore and before the timer whose tick reads per-world
        // data through DataController.
        DataController.init();
        for (World world : Bukkit.getWorlds()) {
            DeadWorldCopy.restore(world);
        }

        // getCommand returns null for a command not declared in plugin.yml, so "share" must be
        // declared there for the next two calls.
        PluginCommand share = getCommand("share");
        share.setExecutor(new ShareCommand());
        share.setTabCompleter(new ShareCommandTabCompleter());

        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new BlockBreakListener(), this);
        pluginManager.registerEvents(new BlockCanBuildListener(), this);
        pluginManager.registerEvents(new BlockIgniteListener(), this);
        pluginManager.registerEvents(new BlockPlaceListener(), this);
        pluginManager.registerEvents(new EntityExplodeListener(), this);
        pluginManager.registerEvents(new LoadChunkListener(), this);
        pluginManager.registerEvents(new PlayerBucketEmptyListener(), this);
        pluginManager.registerEvents(new PlayerInteractListener(), this);
        pluginManager.registerEvents(new PlayerJoinListener(), this);

        // Delay 1 and period 1: tick runs on the main server thread once per server tick, starting
        // with the next tick.
        getServer().getScheduler().runTaskTimer(this, this::tick, 1L, 1L);
    }

    @Override
    public void onDisable() {
        // The counterpart of the restore loop in onEnable, run over the worlds still loaded at
        // shutdown.
        for (World world : Bukkit.getWorlds()) {
            DeadWorldCopy.copy(world);
        }
    }

    /**
     * Players are handled before worlds, so door, spawner and space updates in a tick come after
     * that tick's evictions and gate travel.
     */
    private void tick() {
        UserDataController.iterateAllUsers(this::tickPlayer);
        for (World world : Bukkit.getWorlds()) {
            WorldData worldData = DataController.getWorldData(world);
            // Worlds without data are skipped rather than given data here.
            if (worldData == null) continue;
            worldData.getWorldBlocks().getOpenedDoors().closeExpired(world);
            worldData.getWorldSpawners().tick(world);
            worldData.getWorldSpaces().tick(world);
        }
    }

    private void tickPlayer(Player player) {
        WorldData worldData = DataController.getWorldData(player.getWorld());
        // A player in a world without data gets no updates at all that tick, not even selection or
        // area targeting.
        if (worldData == null) return;
        UserData userData = UserDataController.getOrCreateUserData(player);
        userData.getSelection().repetitiveTask(player);
        userData.getAreaTarget().repetitiveTask(player);

        // The moving corner of a selection and the anchor of a located area follow the target block.
        Block target = UserData.getTargetBlock(player);
        // Without a target block, for example when looking into the air, the selection corner
        // stays where it was.
        if (target != null && userData.getSelection().getSelectionState() == SelectionState.SELECTING) {
            userData.getSelection().move(target.getLocation());
        }
        if (target != null && userData.getAreaTarget().getAreaState() == AreaState.LOCATING) {
            userData.getAreaTarget().move(target.getLocation());
        }

        userData.showZone(player);
        // The inventory is cleared right after opening, so a pending chest opens exactly once
        // instead of on every tick.
        if (userData.getFakeChestInventory() != null) {
            player.openInventory(userData.getFakeChestInventory());
            userData.setFakeChestInventory(null);
        }

        Coordinate position = new Coordinate(player.getLocation());
        // The entrance right is checked before gates; the early return below means a player
        // evicted this tick never travels through a gate in the same tick.
        if (!worldData.getWorldZones().getLocationRights(position).hasRight(ZoneGroupType.ALLOW_ENTRANCE, player)) {
            Coordinate eviction = EvictionLocation.findEvictionLocation(player);
            // When no eviction spot is found the player stays put, but the return still skips gate
            // handling.
            if (eviction != null) {
                // Only the position changes; yaw and pitch are copied so the player keeps facing
                // the same way.
                player.teleport(new Location(player.getWorld(), eviction.axis(Axis.X), eviction.axis(Axis.Y), eviction.axis(Axis.Z),
                        player.getLocation().getYaw(), player.getLocation().getPitch()));
            }
            return;
        }

        WorldGates gates = DataController.getRealmData(player.getWorld()).getRealmGates();
        // The gates are queried with a single-point box, position to position, and each candidate
        // is then checked with isIn.
        for (String gateName : gates.getGates(player.getWorld(), new Box(position, position))) {
            Gate gate = gates.get(gateName);
            // A gate into a world that is no longer loaded takes nobody anywhere.
            if (gate.isValid() && gate.isIn(position) && gate.getDestinationWorld() != null && gate.hasRight(GateGroupType.ALLOW_TRAVEL, player)) {
                // As the gate's destination-goto: a free spot on the 3 by 3 floor around the destination.
                Coordinate destination = gate.getDestinationCoordinate();
                // For a destination of (10, 64, -5) the box runs from (9, 64, -6) to (11, 64, -4):
                // nine columns at one height.
                Box floor = new Box(destination.minus(new Coordinate(1, 0, 1)), destination.plus(new Coordinate(1, 0, 1)));
                // NearLocation gives null when no floor spot in the box fits the player; then
                // there is no teleport and no token grant.
                Location arrival = NearLocation.getFloorLocation(gate.getDestinationWorld(), player, floor);
                if (arrival != null) {
                    player.teleport(arrival);
                    // Tokens are granted only when a landing spot was found and the teleport was
                    // issued.
                    DataController.getRealmData(player.getWorld()).assignUserTokens(player, gate.getTokenAssignments());
                }
                // The first gate that passes all checks ends the loop, even if no landing spot was
                // found, so overlapping gates are never tried as fallbacks.
                return;
            }
        }
    }
}

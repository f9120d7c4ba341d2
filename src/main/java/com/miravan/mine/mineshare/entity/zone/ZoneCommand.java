/*
 * Runs the zone subcommands for the player's current world: creating a zone from the player's
 * selection, reporting on it, setting its groups, deleting it, teleporting to it, and adding,
 * restoring or removing its block snapshots. Each call first resolves the player's UserData and
 * WorldData, then checks the argument count and owner rights, handles create, and only then
 * requires the zone to exist. Reads go through getWorldZones(), while each change to zones runs
 * inside a getVersionedWorldZones().update callback that fetches the zone again by name. Tab
 * completion follows the same argument positions and the same ownership rule.
 */
package com.miravan.mine.mineshare.entity.zone;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.permission.WorldGroups;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.NearLocation;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.space.Snapshot;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

/**
 * Handles "/... zone <name> <command> [arg...]": args[1] is the zone name, args[2] the
 * subcommand, args[3] its argument. Returns false on any user error.
 */
public class ZoneCommand {
    public static boolean zoneCommand(Player player, String[] args) {
        // Both lookups happen before the argument check, so even a short command fetches the
        // player's data and, on first use, creates it.
        UserData userData = UserDataController.getOrCreateUserData(player);
        WorldData worldData = DataController.getWorldData(player.getWorld());

        if (args.length <= 2) {
            userError(player, "Name of the zone or command are not specified.");
            return false;
        }

        final String zoneName = args[1];
        final ZoneCommandType type = ZoneCommandType.getByConsoleName(args[2]);
        // Null here means either that no zone has this name or that this is the create case; the
        // branches below tell them apart.
        Zone zone = worldData.getWorldZones().get(zoneName);
        // As for the other named objects, every command on an existing zone needs OWNER rights; a
        // missing zone passes through, so CREATE can run.
        if (zone != null && !zone.hasRight(ZoneGroupType.OWNER, player)) {
            userError(player, "You are not the owner of this ${zone:0}, owners ${group:1;base} ", zoneName, zone.getGroup(ZoneGroupType.OWNER));
            return false;
        }

        if (ZoneCommandType.CREATE.equals(type)) {
            if (zone != null) {
                userError(player, "The ${zone:0} already exists.", zoneName);
                return false;
            }
            // CREATE accepts a selection that is finished or still in progress; any other state
            // means nothing usable is selected.
            if (!SelectionState.SELECTED.equals(userData.getSelection().getSelectionState()) &&
                    !SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                userError(player, "Please, first select the bounding where the zone has to be created.");
                return false;
            }
            if (SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                // A selection still in progress is moved to the selected state before its box is
                // read.
                userData.getSelection().selected();
            }
            // Zones cover whole chunks: the selection is widened on X and Z to the chunks it
            // touches, Y is kept.
            final Box box = userData.getSelection().getCurrentBox().chunkAligned();

            // World owners bypass the per-player limit, which counts the chunks of every zone the
            // player created so far plus the new one.
            int chunks = ZoneHelper.getChunkArea(box);
            // Example: with a limit of 100 chunks and 60 already used, a new zone of 45 chunks
            // gives 105 and is refused. A new zone of 40 chunks gives exactly 100 and is allowed,
            // since only a sum above the limit fails.
            int usedChunks = worldData.getWorldZones().getUserZoneAreaInChunks(player);
            if (!worldData.getWorldZones().hasWorldRight(ZoneGroupType.OWNER, player) &&
                    usedChunks + chunks > worldData.getWorldSettings().getMaximumZoneSizePerPlayerInChunks()) {
                userError(player, "The new zone of ${0} chunks with your ${1} chunks in other zones is greater than max size ${2} chunks.",
                        chunks, usedChunks, worldData.getWorldSettings().getMaximumZoneSizePerPlayerInChunks());
                return false;
            }

            // A zone may not touch another zone: their footprints on the X/Z plane must not
            // overlap, whatever their heights. Invalid zones are skipped, as in getLocationRights.
            InfoCreator touched = new InfoCreator().add("Zone can't be created as it touches other zones: ").startComma();
            boolean touches = false;
            // The loop does not stop at the first hit, so the error names every zone the new box
            // touches.
            for (String otherName : worldData.getWorldZones().getAll()) {
                Zone other = worldData.getWorldZones().get(otherName);
                if (other.isValid() && ZoneHelper.boxesYProjectionOverlap(other.getBox(), box)) {
                    touched.addSeparator().add("${zone:?}", otherName);
                    touches = true;
                }
            }
            if (touches) {
                userError(player, touched);
                return false;
            }

            // Build rights over the whole box are checked only after the limit and overlap checks
            // pass.
            if (!CommandHelper.canBuild(player, box)) {
                userError(player, CommandHelper.getNoBuildMessage(player, box));
                return false;
            }

            // The new managed group holds the creator as admin and member; it owns the zone and
            // may build in it. Entrance stays open until the owner sets a group for it.
            String ownerGroup = WorldGroups.createNewManagedGroup(player, "zone", zoneName);
            // Claiming the name, setting the box and setting both groups all happen in a single
            // update callback.
            worldData.getVersionedWorldZones().update(zones -> {
                Zone newZone = zones.claim(zoneName, player);
                newZone.setBox(box);
                newZone.setGroup(ZoneGroupType.OWNER, ownerGroup);
                newZone.setGroup(ZoneGroupType.ALLOW_BUILD, ownerGroup);
            });
            // chunks was computed from the aligned box, so the reported count matches the one the
            // limit check used.
            userInfo(player, "A ${zone:0} of ${1} chunks has been created, owner ${group:2}.", zoneName, chunks, ownerGroup);
            return true;
        }

        // Every command below CREATE needs an existing zone.
        if (zone == null) {
            userError(player, "There is no ${zone:0} or you have no access to them.", zoneName);
            return false;
        }

        if (ZoneCommandType.INFO.equals(type)) {
            InfoCreator infoCreator = new InfoCreator()
                    .add("${zone:?}: ", zoneName)
                    .add("creator ${user:?} ", zone.getCreator())
                    .add("chunks ${?}, groups: ", zone.getChunkArea())
                    .startComma();
            for (ZoneGroupType g : ZoneGroupType.values()) {
                // Each group type is listed by its enum name, lowercased with Locale.ROOT so the
                // text does not change with the server's default locale.
                infoCreator.addSeparator().add(ChatColor.GOLD).add(g.name().toLowerCase(Locale.ROOT)).add("=(${group:?;base}", zone.getGroup(g)).add(ChatColor.GOLD).add(")");
            }
            if (!zone.getSnapshots().isEmpty()) {
                infoCreator.add("\nSnapshots: ").startComma();
                for (int i = 0; i < zone.getSnapshots().size(); i++) {
                    // The numbers shown are 0-based positions in the snapshot list, the same index
                    // that snapshot-restore and snapshot-delete take in args[3].
                    infoCreator.addSeparator().add("#${?} ", i).add("${size:?}", zone.getSnapshots().get(i).getSize());
                }
            }
            if (!zone.getTasks().isEmpty()) {
                infoCreator.add("\nTasks: ").startComma();
                // Only task names are shown; the token names each task requires are left out.
                zone.getTasks().keySet().forEach(t -> infoCreator.addSeparator().add("${-task:?}", t));
            }
            userInfo(player, infoCreator);
            return true;
        }

        if (ZoneCommandType.SET_GROUP.equals(type)) {
            // Argument parsing and messages for the group change are left to GroupCommandHelper.
            // The callback only writes the chosen group into the zone, which it looks up again
            // inside the update.
            return GroupCommandHelper.groupCommand(player, args, ZoneGroupType.class,
                    (groupType, groupName) -> worldData.getVersionedWorldZones().update(zones -> zones.get(zoneName).setGroup(groupType, groupName)));
        }

        if (ZoneCommandType.DELETE.equals(type)) {
            // The stored snapshots go with the zone.
            worldData.getVersionedWorldZones().update(zones -> {
                // The snapshots are deleted before the entry is removed, because once the entry is
                // removed zones.get would return null for this name.
                zones.get(zoneName).delete(player.getWorld(), zoneName);
                zones.remove(zoneName);
            });
            userInfo(player, "${zone:0} has just been removed.", zoneName);
            return true;
        }

        if (ZoneCommandType.GOTO_ZONE.equals(type)) {
            // Null means there is no free spot near the box where the player has rights, and the
            // player stays where they are.
            Location location = NearLocation.getBoxLocation(player.getWorld(), player, zone.getBox());
            if (location == null) {
                userError(player, "Can't find location in front of the zone. All blocks around are used or no rights at the location.");
                return false;
            }
            player.teleport(location);
            // After the teleport, the old selection is discarded and the zone's box becomes the
            // player's current selection box.
            userData.getSelection().discard();
            userData.getSelection().setCurrentBox(zone.getBox());
            userData.getSelection().previous(new Coordinate(axis -> 0));
            userInfo(player, "You've been sent to the ${zone:0}.", zoneName);
            return true;
        }

        if (ZoneCommandType.ADD_SNAPSHOT.equals(type)) {
            // Past the world's snapshot quota addSnapshot throws ZoneSnapshotQuotaExceeded, which
            // reaches the player as the command's error.
            worldData.getVersionedWorldZones().update(zones -> {
                Zone z = zones.get(zoneName);
                // Snapshots are appended at the end, so the new one's index is the list size minus
                // one; for example, a third snapshot is reported as #2.
                Snapshot snapshot = z.addSnapshot(zoneName, player);
                if (snapshot == null) {
                    userError(player, "Snapshot has not been created.");
                } else {
                    userInfo(player, "New snapshot #${0} of ${size:1} has just been created.", z.getSnapshots().size() - 1, snapshot.getSize());
                }
            });
            return true;
        }

        if (ZoneCommandType.RESTORE_SNAPSHOT.equals(type)) {
            if (args.length < 4) {
                userError(player, "Snapshot index is not provided.");
                return false;
            }
            // The index is 0-based, as listed by info, so #0 is the first snapshot in the zone's
            // list.
            int snapshotNumber = Integer.parseInt(args[3]);
            // The selection's cage goes first, so that it neither paints over nor later undoes the restored blocks.
            userData.getSelection().discard();
            // Restoring writes blocks into the world but leaves the zone's snapshot list
            // unchanged, so it runs outside the update callback.
            Snapshot snapshot = zone.restoreSnapshot(snapshotNumber, zoneName, player.getWorld());
            if (snapshot == null) {
                userError(player, "Snapshot #${0} has not been restored.", snapshotNumber);
                return false;
            }
            userInfo(player, "Snapshot #${0} of ${size:1} has just been restored.", snapshotNumber, snapshot.getSize());
            return true;
        }

        if (ZoneCommandType.DELETE_SNAPSHOT.equals(type)) {
            if (args.length < 4) {
                userError(player, "Snapshot index is not provided.");
                return false;
            }
            int snapshotNumber = Integer.parseInt(args[3]);
            worldData.getVersionedWorldZones().update(zones -> {
                // Removing changes the zone's snapshot list, so unlike restore it runs inside the
                // update; null covers an index with no snapshot.
                Snapshot snapshot = zones.get(zoneName).removeSnapshot(snapshotNumber, zoneName, player.getWorld());
                if (snapshot == null) {
                    userError(player, "Snapshot #${0} has not been removed.", snapshotNumber);
                } else {
                    userInfo(player, "Snapshot #${0} of ${size:1} has just been removed.", snapshotNumber, snapshot.getSize());
                }
            });
            return true;
        }

        userError(player, "Unknown zone command.");
        return false;
    }

    /**
     * Suggestions follow the same argument positions as zoneCommand: args[1] the name, args[2]
     * the subcommand, args[3..4] its arguments.
     */
    public static List<String> onTabComplete(Player player, String[] args) {
        WorldData worldData = DataController.getWorldData(player.getWorld());
        UserData userData = UserDataController.getOrCreateUserData(player);

        if (args.length == 2) {
            // Only owned zones are suggested as names, since every other command needs ownership.
            return new ArrayList<>(worldData.getWorldZones().getAllOwned(player));
        }

        if (args.length == 3) {
            String zoneName = args[1];
            // Existence is checked against all zones, so a name owned by someone else gets no
            // suggestions rather than a create suggestion.
            boolean exists = worldData.getWorldZones().getAll().contains(zoneName);
            if (!exists) {
                // create is suggested only for a finished selection, although zoneCommand also
                // accepts one still in progress.
                if (userData.getSelection().getSelectionState() == SelectionState.SELECTED) {
                    return List.of(ZoneCommandType.CREATE.getConsoleName());
                }
                return Collections.emptyList();
            }
            if (worldData.getWorldZones().getAllOwned(player).contains(zoneName)) {
                // An owned zone gets every subcommand except create, which would fail for an
                // existing name.
                return Arrays.stream(ZoneCommandType.values())
                        .filter(e -> !ZoneCommandType.CREATE.equals(e))
                        .map(ZoneCommandType::getConsoleName)
                        .collect(Collectors.toList());
            }
            return Collections.emptyList();
        }

        // Beyond the subcommand position, the suggestions depend on which subcommand args[2]
        // names; unknown text gives null and no suggestions.
        ZoneCommandType zoneCommandType = ZoneCommandType.getByConsoleName(args[2]);

        if (ZoneCommandType.SET_GROUP.equals(zoneCommandType)) {
            // group-set hands every later position to GroupCommandHelper, before the four-argument
            // check below.
            return GroupCommandHelper.groupTabCommand(player, args, ZoneGroupType.class);
        }

        if (args.length == 4) {
            if (ZoneCommandType.RESTORE_SNAPSHOT.equals(zoneCommandType) ||
                    ZoneCommandType.DELETE_SNAPSHOT.equals(zoneCommandType)) {
                Zone zone = worldData.getWorldZones().get(args[1]);
                if (zone == null) {
                    return Collections.emptyList();
                }
                List<String> indexes = new ArrayList<>();
                // Indexes run from 0 to the list size minus one, matching what restore and delete
                // accept; a zone with no snapshots offers none.
                for (int i = 0; i < zone.getSnapshots().size(); i++) {
                    indexes.add(String.valueOf(i));
                }
                return indexes;
            }
        }
        return Collections.emptyList();
    }
}

/*
 * Both entry points find the zone from the player's block position and read its task map, where
 * each task name maps to a set of token names; new tasks start as an empty LinkedHashSet.
 * taskCommand checks its inputs in a fixed order: arguments, zone, ownership and then task
 * existence. It then either reports the task against the player's unexpired realm tokens or
 * applies one change through the world's versioned zone update. That update fetches the zone again
 * by name. onTabComplete uses the same argument positions and rights.
 */
package com.miravan.mine.mineshare.entity.task;

import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.realm.RealmData;
import com.miravan.mine.mineshare.entity.user.UserTransformation;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.LocationRights;
import com.miravan.mine.mineshare.entity.zone.Zone;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

/**
 * Handles "/... task <name> <command> [token]" on the tasks of the zone the player stands in:
 * args[1] is the task name, args[2] the subcommand, args[3] a criteria token. A task is done for a
 * player who holds all its criteria tokens. Anyone in the zone may see a task; changes need the
 * zone's OWNER right. Returns false on any user error.
 */
public class TaskCommand {
    public static boolean taskCommand(Player player, String[] args) {
        WorldData worldData = DataController.getWorldData(player.getWorld());
        RealmData realmData = DataController.getRealmData(player.getWorld());

        // args[0] is the command word itself, so three entries are the minimum for args[1] and
        // args[2]; args[3] is checked only in the criteria branch.
        if (args.length <= 2) {
            userError(player, "Name of the task or command are not specified.");
            return false;
        }

        // The rights at the player's block coordinate decide which zone the command works on;
        // standing outside every zone leaves getZone null.
        LocationRights locationRights = worldData.getWorldZones().getLocationRights(new Coordinate(player.getLocation()));
        final Zone zone = locationRights.getZone();
        if (zone == null) {
            userError(player, "Tasks belong to zones, and you are outside of any zone.");
            return false;
        }
        final String zoneName = locationRights.getZoneName();
        final String taskName = args[1];
        // An unknown subcommand gives a null type, which still runs through the ownership and
        // existence checks below before reaching the final error.
        final TaskCommandType type = TaskCommandType.getByConsoleName(args[2]);
        // criteria is read once from the current zone and only tested below; each change fetches
        // the zone again by zoneName inside the update.
        Set<String> criteria = zone.getTasks().get(taskName);

        // Only INFO skips the ownership test, so a non-owner who types an unknown subcommand gets
        // the owner error, not "Unknown task command".
        if (!TaskCommandType.INFO.equals(type) && !zone.hasRight(ZoneGroupType.OWNER, player)) {
            userError(player, "You are not the owner of this ${zone:0}, owners ${group:1;base} ", zoneName, zone.getGroup(ZoneGroupType.OWNER));
            return false;
        }

        if (TaskCommandType.CREATE.equals(type)) {
            if (criteria != null) {
                userError(player, "The ${task:0} already exists in ${zone:1}.", taskName, zoneName);
                return false;
            }
            // The new task has no criteria, and containsAll on an empty set is true, so INFO
            // reports it done for every player until criteria are added.
            worldData.getVersionedWorldZones().update(zones -> zones.get(zoneName).getTasks().put(taskName, new LinkedHashSet<>()));
            userInfo(player, "A ${task:0} has been created in ${zone:1}.", taskName, zoneName);
            return true;
        }

        // From here on the task must exist; an owner who types an unknown subcommand for a missing
        // task is told the task is missing.
        if (criteria == null) {
            userError(player, "There is no ${task:0} in ${zone:1}.", taskName, zoneName);
            return false;
        }

        if (TaskCommandType.INFO.equals(type)) {
            // Done compares token names: criteria {a, b} against valid tokens {a, b, c} gives
            // done, but once the grant of b expires, b drops out of the set and the task shows
            // open.
            boolean done = realmData.getRealmTokens().getValidUserTokens(UserTransformation.getUserId(player)).containsAll(criteria);
            InfoCreator infoCreator = new InfoCreator()
                    .add("${task:?} ", taskName)
                    .add("in ${zone:?}", zoneName)
                    .add(done ? ", done" : ", open")
                    .add(", criteria: ").startComma();
            // Each criterion is preceded by a separator and shown in the set's iteration order.
            criteria.forEach(token -> infoCreator.addSeparator().add("${token:?}", token));
            userInfo(player, infoCreator);
            return true;
        }

        if (TaskCommandType.ADD_CRITERIA.equals(type) || TaskCommandType.DELETE_CRITERIA.equals(type)) {
            if (args.length <= 3) {
                userError(player, "There is no token name in the command.");
                return false;
            }
            String tokenName = args[3];
            if (TaskCommandType.ADD_CRITERIA.equals(type)) {
                // Only tokens that exist in the realm can become criteria; adding one that is
                // already a criterion leaves the set as it is, and the success message is still
                // sent.
                if (realmData.getRealmTokens().get(tokenName) == null) {
                    userError(player, "There is no ${token:0}.", tokenName);
                    return false;
                }
                worldData.getVersionedWorldZones().update(zones -> zones.get(zoneName).getTasks().get(taskName).add(tokenName));
                userInfo(player, "${token:0} has been added to the criteria of ${task:1}.", tokenName, taskName);
                return true;
            }
            // The check uses the criteria read above, before the update runs.
            if (!criteria.contains(tokenName)) {
                userError(player, "${token:0} is not a criterion of ${task:1}.", tokenName, taskName);
                return false;
            }
            worldData.getVersionedWorldZones().update(zones -> zones.get(zoneName).getTasks().get(taskName).remove(tokenName));
            userInfo(player, "${token:0} has been removed from the criteria of ${task:1}.", tokenName, taskName);
            return true;
        }

        if (TaskCommandType.DELETE.equals(type)) {
            // Removing the task drops its whole criteria set; the realm's tokens themselves are
            // not touched by this update.
            worldData.getVersionedWorldZones().update(zones -> zones.get(zoneName).getTasks().remove(taskName));
            userInfo(player, "${task:0} has just been removed from ${zone:1}.", taskName, zoneName);
            return true;
        }

        // Reached only by an owner on an existing task whose subcommand matched no type, including
        // the null from an unknown name.
        userError(player, "Unknown task command.");
        return false;
    }

    /**
     * Suggestions follow the same argument positions as taskCommand: args[1] the task, args[2] the
     * subcommand, args[3] a token; nothing outside of a zone.
     */
    public static List<String> onTabComplete(Player player, String[] args) {
        LocationRights locationRights = DataController.getWorldData(player.getWorld()).getWorldZones()
                .getLocationRights(new Coordinate(player.getLocation()));
        Zone zone = locationRights.getZone();
        if (zone == null) {
            return Collections.emptyList();
        }

        // At length 2 the task name is being typed; every task of the zone is offered to everyone,
        // since INFO needs no ownership.
        if (args.length == 2) {
            return new ArrayList<>(zone.getTasks().keySet());
        }

        boolean owner = zone.hasRight(ZoneGroupType.OWNER, player);
        // criteria is null when args[1] names no task of this zone.
        Set<String> criteria = zone.getTasks().get(args[1]);
        if (args.length == 3) {
            if (criteria == null) {
                // For an unknown task name, only owners are offered create, the only subcommand
                // that works on a missing task.
                return owner ? List.of(TaskCommandType.CREATE.getConsoleName()) : Collections.emptyList();
            }
            if (owner) {
                // For an existing task, owners get every subcommand except create, in enum
                // declaration order.
                return Arrays.stream(TaskCommandType.values())
                        .filter(e -> !TaskCommandType.CREATE.equals(e))
                        .map(TaskCommandType::getConsoleName)
                        .collect(Collectors.toList());
            }
            return List.of(TaskCommandType.INFO.getConsoleName());
        }

        // Token suggestions come only for an existing task: criteria-add offers every realm token,
        // criteria-delete only the task's current criteria.
        if (args.length == 4 && criteria != null) {
            TaskCommandType type = TaskCommandType.getByConsoleName(args[2]);
            if (TaskCommandType.ADD_CRITERIA.equals(type)) {
                return new ArrayList<>(DataController.getRealmData(player.getWorld()).getRealmTokens().getAll());
            }
            if (TaskCommandType.DELETE_CRITERIA.equals(type)) {
                return new ArrayList<>(criteria);
            }
        }
        return Collections.emptyList();
    }
}

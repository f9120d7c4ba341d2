/*
 * Supplies tab-completion candidates for the share command to players. For the first argument, it
 * builds the set of subcommands that fit the player's selection state and area-target state, plus
 * the gates, zones, spawners, blocks and spaces present. It drops the ones ShareCommand.allowed
 * rejects and returns their console names in enum declaration order. For later arguments, it looks
 * up the subcommand named by the first argument and either hands off to that family's own
 * completer or returns fixed or state-dependent hints. Every result passes through
 * CommandHelper.filter together with the typed arguments; senders that are not players get an
 * empty list.
 */
package com.miravan.mine.mineshare;

import com.miravan.mine.mineshare.entity.area.AreaState;
import com.miravan.mine.mineshare.entity.block.BlockCommand;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.gates.GateCommand;
import com.miravan.mine.mineshare.entity.permission.GroupCommand;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.realm.RealmData;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.space.SpaceCommand;
import com.miravan.mine.mineshare.entity.spawner.SpawnerCommand;
import com.miravan.mine.mineshare.entity.task.TaskCommand;
import com.miravan.mine.mineshare.entity.token.TokenCommand;
import com.miravan.mine.mineshare.entity.user.SettingsCommand;
import com.miravan.mine.mineshare.entity.user.UserCommand;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldCommand;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.LocationRights;
import com.miravan.mine.mineshare.entity.zone.Zone;
import com.miravan.mine.mineshare.entity.zone.ZoneCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ShareCommandTabCompleter implements TabCompleter {

    /**
     * Keeps only the candidate types for which ShareCommand.allowed accepts this player; the
     * result is collected into a new set, so the stream leaves the input set as built.
     */
    private Set<ShareCommandType> filterAllowed(Player player, Set<ShareCommandType> allowedTypes) {
        return allowedTypes.stream()
                .filter(it -> ShareCommand.allowed(player, it))
                .collect(Collectors.toSet());
    }

    /**
     * Builds the unfiltered candidate set as the union of three sources: types opened by the
     * selection state, types opened by the area state, and types gated by the flags or always
     * present. Because it is an EnumSet, a type offered by several sources appears only once, such
     * as DISCARD and MOVE from both switches or SPACE from SELECTED and from its flag. Example:
     * selection INACTIVE, area INACTIVE, every flag false and zone null gives SELECT, LOAD,
     * SETTINGS, GROUP, TOKEN, USER and WORLD.
     */
    public Set<ShareCommandType> getShareCommandType(Zone zone,
                                                     final SelectionState selectionState,
                                                     final AreaState areaState,
                                                     boolean hasUndo,
                                                     boolean hasGate,
                                                     boolean hasZone,
                                                     boolean hasSpawner,
                                                     boolean hasBlocks,
                                                     boolean hasSpace) {
        Set<ShareCommandType> allowedTypes = EnumSet.noneOf(ShareCommandType.class);

        switch (selectionState) {
            case INACTIVE:
                allowedTypes.addAll(EnumSet.of(
                        ShareCommandType.SELECT
                ));
                break;
            case SELECTING:
                allowedTypes.addAll(EnumSet.of(
                        ShareCommandType.SELECTED,
                        ShareCommandType.DISCARD
                ));
                break;
            // SELECTED adds GATE, SPAWNER, SPACE and ZONE here even when the matching has-flag
            // below is false.
            case SELECTED:
                allowedTypes.addAll(EnumSet.of(
                        ShareCommandType.COPY,
                        ShareCommandType.KILL_ALL,
                        ShareCommandType.MOVE,
                        ShareCommandType.EXPAND,
                        ShareCommandType.SHRINK,
                        ShareCommandType.DISCARD,
                        ShareCommandType.CLEAN,
                        ShareCommandType.BREAK,
                        ShareCommandType.GATE,
                        ShareCommandType.SPAWNER,
                        ShareCommandType.SPACE,
                        ShareCommandType.ZONE,
                        ShareCommandType.CUBE
                ));
                break;
        }

        // LOAD is offered in each of the four listed area states, while PASTE appears only for
        // LOCATING and LOCATED.
        switch (areaState) {
            case LOADED:
                allowedTypes.addAll(EnumSet.of(
                        ShareCommandType.LOCATE,
                        ShareCommandType.STORE,
                        ShareCommandType.LOAD
                ));
                break;
            case INACTIVE:
                allowedTypes.addAll(EnumSet.of(
                        ShareCommandType.LOAD
                ));
                break;
            case LOCATED:
                allowedTypes.addAll(EnumSet.of(
                        ShareCommandType.PASTE,
                        ShareCommandType.LOAD,
                        ShareCommandType.DISCARD,
                        ShareCommandType.ROTATE,
                        ShareCommandType.MOVE,
                        ShareCommandType.STORE,
                        ShareCommandType.FLIP
                ));
                break;
            case LOCATING:
                allowedTypes.addAll(EnumSet.of(
                        ShareCommandType.LOAD,
                        ShareCommandType.DISCARD,
                        ShareCommandType.PASTE
                ));
                break;
        }

        if (hasGate) {
            allowedTypes.add(ShareCommandType.GATE);
        }
        if (hasZone) {
            allowedTypes.add(ShareCommandType.ZONE);
        }
        if (hasUndo) {
            allowedTypes.add(ShareCommandType.UNDO);
        }
        // SETTINGS, GROUP, TOKEN, USER and WORLD are added unconditionally, so whether they reach
        // the player rests only on ShareCommand.allowed.
        allowedTypes.add(ShareCommandType.SETTINGS);
        allowedTypes.add(ShareCommandType.GROUP);
        allowedTypes.add(ShareCommandType.TOKEN);
        if (hasBlocks) {
            allowedTypes.add(ShareCommandType.BLOCK);
        }
        allowedTypes.add(ShareCommandType.USER);
        if (hasSpawner) {
            allowedTypes.add(ShareCommandType.SPAWNER);
        }
        if (hasSpace) {
            allowedTypes.add(ShareCommandType.SPACE);
        }
        // TASK needs a non-null zone; onTabCompleteInternal passes the zone from the location
        // rights at the player's current coordinate.
        if (zone != null) {
            allowedTypes.add(ShareCommandType.TASK);
        }
        allowedTypes.add(ShareCommandType.WORLD);
        return allowedTypes;
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
        // Candidates are computed first and then passed with the raw arguments to
        // CommandHelper.filter, which decides what reaches the client.
        return CommandHelper.filter(args, onTabCompleteInternal(commandSender, command, label, args));
    }

    /**
     * Returns the candidates before the CommandHelper.filter step, so callers can get the
     * unfiltered list directly.
     */
    public List<String> onTabCompleteInternal(CommandSender commandSender, Command command, String label, String[] args) {
        if (commandSender instanceof Player) {
            Player player = (Player) commandSender;
            // The user data, the world and realm data for the player's world, and the location
            // rights at the player's coordinate feed both the first-argument candidate set and the
            // state checks further down.
            UserData userData = UserDataController.getOrCreateUserData(player);
            WorldData worldData = DataController.getWorldData(player.getWorld());
            RealmData realmData = DataController.getRealmData(player.getWorld());
            LocationRights locationRights = worldData.getWorldZones().getLocationRights(new Coordinate(player.getLocation()));

            // With one argument the player is still typing the subcommand name. The has-flags are
            // true when the realm's gates or the world's zones, spawners, block names or spaces
            // are non-empty. Sorting by ordinal yields declaration order, e.g. select, load,
            // settings, group, token, user, world for the minimal set.
            if (args.length == 1) {
                return filterAllowed(player, getShareCommandType(
                        locationRights.getZone(),
                        userData.getSelection().getSelectionState(),
                        userData.getAreaTarget().getAreaState(),
                        userData.getAreaTarget().hasUndo(),
                        !realmData.getRealmGates().getAll().isEmpty(),
                        !worldData.getWorldZones().getAll().isEmpty(),
                        !worldData.getWorldSpawners().getAll().isEmpty(),
                        !worldData.getWorldBlocks().getAllNames().isEmpty(),
                        !worldData.getWorldSpaces().getAll().isEmpty()
                )).stream()
                        .sorted(Comparator.comparingInt(Enum::ordinal))
                        .map(ShareCommandType::getConsoleName)
                        .collect(Collectors.toList());
            } else {
                // An unknown first argument yields null here; none of the equals checks below then
                // match and the result falls through to the empty list, though each ifAllowed call
                // still receives that null.
                ShareCommandType commandType = ShareCommandType.getByConsoleName(args[0]);

                // The families with their own completer are tried in this fixed order and the
                // first ifAllowed that accepts returns; each completer receives the whole args
                // array, subcommand name included.
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.ZONE)) {
                    return ZoneCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.GATE)) {
                    return GateCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.GROUP)) {
                    return GroupCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.TOKEN)) {
                    return TokenCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.SPACE)) {
                    return SpaceCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.USER)) {
                    return UserCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.BLOCK)) {
                    return BlockCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.SETTINGS)) {
                    return SettingsCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.WORLD)) {
                    return WorldCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.TASK)) {
                    return TaskCommand.onTabComplete(player, args);
                }
                if (ShareCommand.ifAllowed(player, commandType,
                        ShareCommandType.SPAWNER)) {
                    return SpawnerCommand.onTabComplete(player, args);
                }
                // MOVE, EXPAND and SHRINK offer each directional name followed by ':' at every
                // argument position after the subcommand.
                if (args.length >= 2 && (ShareCommandType.MOVE.equals(commandType) || ShareCommandType.EXPAND.equals(commandType) || ShareCommandType.SHRINK.equals(commandType))) {
                    return CommandHelper.directionals().stream()
                            .map(it -> it + ":")
                            .collect(Collectors.toList());
                } else {
                    // At the third argument CUBE offers every Material name again, and LOCATE or
                    // SELECT offer the directionals only when the second argument is exactly
                    // previous.
                    if (args.length == 3) {
                        if (ShareCommandType.CUBE.equals(commandType)) {
                            return Arrays.stream(Material.values())
                                    .map(Material::name)
                                    .collect(Collectors.toList());
                        }
                        if (ShareCommandType.LOCATE.equals(commandType) || ShareCommandType.SELECT.equals(commandType)) {
                            if ("previous".equals(args[1])) {
                                return CommandHelper.directionals();
                            }
                        }
                    }
                    if (args.length == 2) {
                        // previous is offered for SELECT only when no selection is in progress but
                        // a current box is still stored, which leads to the args[1] check above on
                        // the next argument.
                        if (ShareCommandType.SELECT.equals(commandType)
                                && userData.getSelection().getSelectionState() == SelectionState.INACTIVE
                                && userData.getSelection().getCurrentBox() != null) {
                            return List.of("previous");
                        }
                        // For LOCATE, previous needs an area in the LOADED state that still has a
                        // world area box.
                        if (ShareCommandType.LOCATE.equals(commandType)
                                && userData.getAreaTarget().getAreaState() == AreaState.LOADED
                                && userData.getAreaTarget().getWorldAreaBox() != null) {
                            return List.of("previous");
                        }
                        if (ShareCommandType.LOAD.equals(commandType)) {
                            // Returns the settings' last keys in a new ArrayList rather than the
                            // settings' own collection.
                            return new ArrayList<>(userData.getSettings().getLastKeys());
                        }
                        if (ShareCommandType.ROTATE.equals(commandType)) {
                            // ROTATE suggests quarter-turn angles only; FLIP, COPY and PASTE below
                            // likewise return fixed hint lists.
                            return List.of("90", "180", "270");
                        }
                        if (ShareCommandType.FLIP.equals(commandType)) {
                            return List.of("x", "z", "xz", "y");
                        }
                        if (ShareCommandType.COPY.equals(commandType)) {
                            return List.of("!water", "!air");
                        }
                        if (ShareCommandType.PASTE.equals(commandType)) {
                            return List.of("air");
                        }
                        if (ShareCommandType.CUBE.equals(commandType)) {
                            return Arrays.stream(Material.values())
                                    .map(Material::name)
                                    .collect(Collectors.toList());
                        }
                    }
                }
            }
        }
        // Reached for non-player senders and for any subcommand and argument count that no branch
        // above handles.
        return Collections.emptyList();
    }
}

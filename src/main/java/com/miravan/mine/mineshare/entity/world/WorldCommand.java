/*
 * Handles the in-game world command and its tab completion. worldCommand loads the user, world and
 * realm data for the world the player stands in, matches the word in args[1] against
 * WorldCommandType and requires owner-group rights in that world. It then runs one branch per
 * subcommand, which reads or updates WorldData and RealmData and answers the player through
 * CommandHelper. onTabComplete follows the same argument positions to suggest subcommand words,
 * rule names, group types, worlds, tokens, environments and world types.
 */
package com.miravan.mine.mineshare.entity.world;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.MineShareException;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.NearLocation;
import com.miravan.mine.mineshare.entity.realm.RealmData;
import com.miravan.mine.mineshare.entity.token.TokenGroupType;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class WorldCommand {
    /**
     * Deletes depth first, because File.delete removes a directory only when it is empty;
     * listFiles returns null for a plain file, which ends the recursion. Only the result for the
     * starting path is returned, and results for children are not checked.
     */
    private static boolean deleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return file.delete();
    }

    /**
     * args[0] is not read here; args[1] picks the subcommand and later positions are its
     * arguments. Every branch returns, so at most one runs: true means the subcommand completed,
     * and false follows an error message.
     */
    public static boolean worldCommand(Player player, String[] args) {
        UserData userData = UserDataController.getOrCreateUserData(player);
        WorldData worldData = DataController.getWorldData(player.getWorld());
        RealmData realmData = DataController.getRealmData(player.getWorld());
        if (args.length <= 1) {
            CommandHelper.userError(player, "Name of the command is not specified.");
            return false;
        }
        WorldCommandType type = WorldCommandType.getByConsoleName(args[1]);
        // Checked before dispatch, so every subcommand, and even an unknown word, needs owner
        // rights in the player's current world; delete and create also need operator status.
        if (!worldData.getWorldZones().hasWorldRight(ZoneGroupType.OWNER, player)) {
            CommandHelper.userError(player, "You are not in the owner ${group:0;base} of this world",
                worldData.getWorldZones().getWorldGroup(ZoneGroupType.OWNER));
            return false;
        }
        if (WorldCommandType.DELETE.equals(type)) {
            if (!player.isOp()) {
                CommandHelper.userError(player, "Operation is only available for Operators.");
                return false;
            }
            if (args.length <= 2) {
                CommandHelper.userError(player, "World name is not provided.");
                return false;
            }
            String deletingWorldName = args[2];
            // Only names in the realm's addon-world list qualify, and the create branch is what
            // adds names to that list.
            if (realmData.getRealmSettings().getAddonWorlds().contains(deletingWorldName)) {
                World deletingWorld = Bukkit.getWorld(deletingWorldName);
                // The false argument unloads without saving; the realm entry, the world-list entry
                // and the folder are removed only after the unload succeeds.
                if (Bukkit.getServer().unloadWorld(deletingWorld, false)) {
                    realmData.getVersionedRealmSettings().update(realmSettings -> realmSettings.remove(deletingWorldName));
                    Bukkit.getWorlds().remove(deletingWorld);
                    deleteDirectory(deletingWorld.getWorldFolder());
                    CommandHelper.userInfo(player, "World ${0} has been removed.", deletingWorldName);
                    return true;
                } else {
                    CommandHelper.userError(player, "Unable to unload the world.");
                    return false;
                }
            } else {
                CommandHelper.userError(player, "You can only remove the added worlds.");
                return false;
            }
        }
        // Creates a world and records it as an addon world of the player's realm, which is what
        // lets delete accept it later.
        if (WorldCommandType.CREATE.equals(type)) {
            if (!player.isOp()) {
                CommandHelper.userError(player, "Operation is only available for Operators.");
                return false;
            }
            // Needs args[2] name, args[3] environment and args[4] world type, named exactly as the
            // enum constants.
            if (args.length <= 4) {
                CommandHelper.userError(player, "There is no world name or world type specified.");
                return false;
            }
            String worldName = args[2];
            World.Environment environment;
            WorldType worldType;
            try {
                // valueOf is case-sensitive, so "normal" fails where "NORMAL" works; an unknown
                // name in either position ends with one combined error.
                environment = World.Environment.valueOf(args[3]);
                worldType = WorldType.valueOf(args[4]);
            } catch (IllegalArgumentException e) {
                CommandHelper.userError(player, "Unknown environment ${0} or world type ${1}.", args[3], args[4]);
                return false;
            }
            WorldCreator worldCreator = new WorldCreator(worldName);
            worldCreator.environment(environment);
            worldCreator.type(worldType);
            World newWorld = Bukkit.createWorld(worldCreator);
            // DataController.init() is called only after the world exists and has been recorded in
            // the realm settings and the world list.
            DataController.getRealmData(player.getWorld()).getVersionedRealmSettings().update(realmSettings -> realmSettings.add(worldName));
            Bukkit.getWorlds().add(newWorld);
            DataController.init();
            CommandHelper.userInfo(player, "A new world has been created.");
            return true;
        }
        if (WorldCommandType.SET_EXILE_OVER_TOKEN.equals(type)) {
            if (args.length <= 2) {
                CommandHelper.userError(player, "There is no token name in the command");
                return false;
            }
            // The token name is stored as typed, with no check that such a token exists.
            String tokenName = args[2];
            worldData.getVersionedWorldSettings().update(worldSettings -> worldSettings.setExileOverToken(tokenName));
            CommandHelper.userInfo(player, "${token:0} is used to end the exile in the world", tokenName);
            return true;
        }
        if (WorldCommandType.SET_SPAWN_LOCATION.equals(type)) {
            // Both this setter and the exile setter use the block the player is looking at, as
            // UserData.getTargetBlock returns it.
            Block lookedBlock = UserData.getTargetBlock(player);
            player.getWorld().setSpawnLocation(lookedBlock.getLocation());
            CommandHelper.userInfo(player, "The world spawn location is set");
            return true;
        }
        if (WorldCommandType.SET_EXILE_LOCATION.equals(type)) {
            Block lookedBlock = UserData.getTargetBlock(player);
            worldData.getVersionedWorldSettings().update(worldSettings -> worldSettings.setExileCoordinate(new Coordinate(lookedBlock)));
            CommandHelper.userInfo(player, "The exile point is set");
            return true;
        }
        if (WorldCommandType.GOTO_EXILE_LOCATION.equals(type)) {
            Coordinate exileCoordinate = worldData.getWorldSettings().getExileCoordinate();
            if (exileCoordinate != null) {
                // Builds a 3 by 1 by 3 box centered on the exile point: for an exile at (10, 64,
                // 10) the corners are (9, 64, 9) and (11, 64, 11). getFloorLocation is asked for a
                // spot for that box, and a null answer leads to the error branch.
                Coordinate corner1 = exileCoordinate.minus(new Coordinate(1, 0, 1));
                Coordinate corner2 = exileCoordinate.plus(new Coordinate(1, 0, 1));
                Box viewingBox = new Box(corner1, corner2);
                Location location = NearLocation.getFloorLocation(player.getWorld(), player, viewingBox);
                if (location != null) {
                    player.teleport(location);
                    // After the teleport, the selection is discarded and replaced by a one-block
                    // box at the exile point, and then previous is called with a coordinate whose
                    // every axis is 0.
                    userData.getSelection().discard();
                    userData.getSelection().setCurrentBox(new Box(exileCoordinate, exileCoordinate));
                    userData.getSelection().previous(new Coordinate(axis -> 0));
                    CommandHelper.userInfo(player, "You've been sent to the exile coordinates.");
                    return true;
                } else {
                    CommandHelper.userError(player, "Can't find location of the exile block. All around blocks are used or no rights at the location.");
                    return false;
                }
            } else {
                CommandHelper.userError(player, "Exile point is not defined. Use ${0} world command.", WorldCommandType.SET_EXILE_LOCATION.getConsoleName());
                return false;
            }
        }
        if (WorldCommandType.GOTO.equals(type)) {
            if (args.length <= 2) {
                CommandHelper.userError(player, "World name is not provided.");
                return false;
            }
            World world = Bukkit.getWorld(args[2]);
            if (world == null) {
                CommandHelper.userError(player, "There is no world ${0}.", args[2]);
                return false;
            }
            // Uses the target world's spawn x, y and z; this four-argument Location has yaw and
            // pitch 0, so the player's facing is not carried over.
            player.teleport(new Location(world, world.getSpawnLocation().getX(), world.getSpawnLocation().getY(), world.getSpawnLocation().getZ()));
            return true;
        }
        if (WorldCommandType.SET_GROUP.equals(type)) {
            if (args.length <= 2) {
                CommandHelper.userError(player, "Group type is not provided.");
                return false;
            }
            String groupTypeName = args[2];
            // When only the group type is given, groupName is null and the world group of that
            // type is set to null.
            String groupName = args.length >= 4 ? args[3] : null;
            ZoneGroupType groupType = ZoneGroupType.getByConsoleName(groupTypeName);
            if (groupType != null) {
                worldData.getVersionedWorldZones().update(worldZones -> worldZones.setWorldGroup(groupType, groupName));
                if (groupName != null) {
                    CommandHelper.userInfo(player, "World has been updated with ${group:0}.", groupName);
                    // A named group that the realm does not yet manage is created empty, so a
                    // group named here exists in the realm's permissions afterwards.
                    if (realmData.getRealmPermissions().getGroups().getManagedGroup(groupName) == null) {
                        realmData.getVersionedRealmPermissions().update(realmPermissions -> realmPermissions.getGroups().getOrCreateManagedGroup(groupName));
                        CommandHelper.userInfo(player, "A new empty ${group:0} has just been created.", groupName);
                    }
                } else {
                    CommandHelper.userInfo(player, "World has been updated.");
                }
                return true;
            }
            CommandHelper.userError(player, "Unknown group type ${0}.", groupTypeName);
            return false;
        }
        if (WorldCommandType.SET_RULE.equals(type)) {
            if (args.length <= 2) {
                CommandHelper.userError(player, "Rule type is not provided.");
                return false;
            }
            // Every argument from args[2] on is one rule word: "rule-set forbid-arson
            // allow-drop-items" sets ARSON to false and DROP_ITEMS to true, and the reply lists
            // both words.
            InfoCreator infoCreator = new InfoCreator().add("A new world rules are set: ").startComma();
            worldData.getVersionedWorldSettings().update(settings -> {
                for (int j = 2; j < args.length; j++) {
                    WorldBooleanRule rule = WorldBooleanRule.getByConsoleName(args[j]);
                    if (rule != null) {
                        settings.setBooleanRuleValue(rule, WorldBooleanRule.getValueFromConsoleName(args[j]));
                        infoCreator.addSeparator().add(args[j]);
                    } else {
                        // An unknown word stops the loop by throwing from inside the update
                        // callback, so no success message is sent; rules earlier in the same call
                        // have already been set on the settings object.
                        throw new MineShareException(CommandHelper.consoleError(player, "Unknown rule ${0} type is provided.", args[j]));
                    }
                }
            });
            CommandHelper.userInfo(player, infoCreator);
            return true;
        }
        if (WorldCommandType.INFO.equals(type)) {
            InfoCreator infoCreator = new InfoCreator();
            // The reply has three lines: the exile details, the boolean rules, and the world group
            // for each ZoneGroupType.
            infoCreator.add("exile: ").startSeparator(", ");
            if (worldData.getWorldSettings().getExileCoordinate() == null) {
                infoCreator.addSeparator().add("point is not set");
            } else {
                // When an exile point exists, the line names the exile zone from the world zones,
                // or shows "no zone".
                String exileZoneName = worldData.getWorldZones().getExileZone();
                if (exileZoneName != null) {
                    infoCreator.addSeparator().add("${zone:?}", exileZoneName);
                } else {
                    infoCreator.addSeparator().add("no zone");
                }
            }
            if (worldData.getWorldSettings().getExileOverToken() != null) {
                infoCreator.addSeparator().add("over ${token:?}", worldData.getWorldSettings().getExileOverToken());
            } else {
                infoCreator.addSeparator().add("over-token not set");
            }
            infoCreator.add("\n");
            infoCreator.add("rules: ").startComma();
            worldData.getWorldSettings().getAllBooleanRules().stream().forEach(rule -> infoCreator.addSeparator().add(rule));

            infoCreator.add("\n");
            infoCreator.add("groups: ").startComma();
            for (ZoneGroupType groupType : ZoneGroupType.values()) {
                infoCreator.addSeparator().add(ChatColor.GOLD)
                    .add(groupType.getGroupTypeName()).add("=(${group:?;base}", worldData.getWorldZones().getWorldGroup(groupType))
                    .add(ChatColor.GOLD)
                    .add(")");
            }
            CommandHelper.userInfo(player, infoCreator);
            return true;
        }
        // Also reached when args[1] matched no constant, because getByConsoleName then returns
        // null and no branch equals null.
        CommandHelper.userError(player, "Unknown world command.");
        return false;
    }

    /**
     * args.length counts the position being completed, including args[0]. Length 2 offers the
     * subcommand words; later lengths offer the argument expected at that position for the chosen
     * subcommand, or else an empty list.
     */
    public static List<String> onTabComplete(Player player, String[] args) {
        if (args.length == 2) {
            return Arrays.stream(WorldCommandType.values())
                .map(WorldCommandType::getConsoleName)
                .collect(Collectors.toList());
        }
        WorldCommandType type = WorldCommandType.getByConsoleName(args[1]);
        if (args.length >= 3 && WorldCommandType.SET_RULE.equals(type)) {
            // For rule-set, any later position offers the rule words not yet typed: once
            // "allow-arson" appears, both "allow-arson" and "forbid-arson" are dropped, so each
            // rule is offered only until one form of it is used.
            List<String> rules = WorldBooleanRule.getAll();
            for (int i = 2; i < args.length; i++) {
                WorldBooleanRule rule = WorldBooleanRule.getByConsoleName(args[i]);
                if (rule != null) {
                    String enabledRule = rule.getConsoleName(true);
                    String disabledRule = rule.getConsoleName(false);
                    rules.remove(enabledRule);
                    rules.remove(disabledRule);
                }
            }
            return rules;
        }
        // At the third position: group type names for group-set, loaded world names for goto, the
        // realm's addon worlds for delete, and the realm tokens returned for ASSIGN and this
        // player for exile-over-token-set.
        if (args.length == 3) {
            if (WorldCommandType.SET_GROUP.equals(type)) {
                return Arrays.stream(ZoneGroupType.values())
                    .map(ZoneGroupType::getGroupTypeName)
                    .collect(Collectors.toList());
            }
            if (WorldCommandType.GOTO.equals(type)) {
                return Bukkit.getWorlds().stream().map(World::getName).collect(Collectors.toList());
            }
            if (WorldCommandType.DELETE.equals(type)) {
                return new ArrayList<>(DataController.getRealmData(player.getWorld()).getRealmSettings().getAddonWorlds());
            }
            if (WorldCommandType.SET_EXILE_OVER_TOKEN.equals(type)) {
                return DataController.getRealmData(player.getWorld()).getRealmTokens().getAll(TokenGroupType.ASSIGN, player);
            }
        }
        // The fourth and fifth positions follow create's order of environment then world type,
        // using the exact constant names that valueOf expects; group-set offers the realm's group
        // names for its optional fourth argument.
        if (args.length == 4) {
            if (WorldCommandType.CREATE.equals(type)) {
                return Arrays.stream(World.Environment.values())
                    .map(World.Environment::name)
                    .collect(Collectors.toList());
            }
            if (WorldCommandType.SET_GROUP.equals(type)) {
                return new ArrayList<>(DataController.getRealmData(player.getWorld()).getRealmPermissions().getGroups().getAll());
            }
        }
        if (args.length == 5) {
            if (WorldCommandType.CREATE.equals(type)) {
                return Arrays.stream(WorldType.values())
                    .map(WorldType::name)
                    .collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }
}

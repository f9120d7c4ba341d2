/*
 * Runs the player's spawner command and its tab completion. In a command, inputs[1] names a
 * spawner, where "$" means the spawner at the targeted block or else at the player's position,
 * inputs[2] picks the action by console name, and later tokens are that action's arguments.
 * spawnerCommand checks ownership before it dispatches on the action. The create and boundary-set
 * actions also check the user's box selection for size, mixed area types and build rights. Each
 * change to stored spawners happens inside the world's versioned spawners update, and every
 * outcome is reported through userError or userInfo.
 */
package com.miravan.mine.mineshare.entity.spawner;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.NearLocation;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.AreaObjects;
import com.miravan.mine.mineshare.entity.zone.LocationRights;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;
import com.miravan.mine.mineshare.entity.zone.ZoneHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class SpawnerCommand {

    /**
     * Returns true only when the action was carried out. inputs[0] is never read here, and at
     * least three tokens are needed. For example, "spawner farm create" has inputs[1]="farm" and
     * inputs[2]="create".
     */
    public static boolean spawnerCommand(Player player, String[] inputs) {
        UserData userData = UserDataController.getOrCreateUserData(player);
        WorldData worldData = DataController.getWorldData(player.getWorld());
        if (inputs.length <= 2) {
            userError(player, "Name of the spawner or command are not specified.");
            return false;
        }
        // A null result comes only from "$" with no spawner at the target block or player
        // position. Any other token comes back unchanged, even if no spawner has that name.
        String spawnerName = getSpawnerName(player, inputs[1]);
        if (spawnerName == null) {
            userError(player, "There is no spawner at this location.");
            return false;
        }
        SpawnerCommandType commandType = SpawnerCommandType.getByConsoleName(inputs[2]);
        Spawner spawner = worldData.getWorldSpawners().get(spawnerName);
        // A missing spawner passes this check so that create can go on. For an existing spawner, a
        // player without OWNER rights is refused every action, including info and the goto
        // actions.
        if (spawner != null && !spawner.hasRight(SpawnerGroupType.OWNER, player)) {
            userError(player, "You are not the owner of this ${spawner:0}, owners ${group:1;base} ",
                spawnerName, spawner.getGroup(SpawnerGroupType.OWNER));
            return false;
        }
        if (SpawnerCommandType.CREATE.equals(commandType)) {
            if (spawner != null) {
                userError(player, "The ${spawner:0} already exists.", spawnerName);
                return false;
            }
            // A selection that is still in progress is accepted. It is fixed as selected just
            // below, so the box read afterwards is final.
            if (!SelectionState.SELECTED.equals(userData.getSelection().getSelectionState()) &&
                    !SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                userError(player, "Please, first select the bounding where the spawner has to be created.");
                return false;
            }
            if (SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                userData.getSelection().selected();
            }
            // The first length is cast to long before multiplying so the product of three int
            // lengths cannot overflow int. For example, lengths 10, 20 and 30 give 6000 blocks.
            long spawnerSize =
                (long) userData.getSelection().getCurrentBox().length(Axis.Y) *
                    userData.getSelection().getCurrentBox().length(Axis.X) *
                    userData.getSelection().getCurrentBox().length(Axis.Z);
            // Players holding the world OWNER right skip the size limit. For everyone else, a
            // volume above the world's per-player maximum is rejected.
            if (!worldData.getWorldZones().hasWorldRight(ZoneGroupType.OWNER, player) &&
                spawnerSize > worldData.getWorldSettings().getMaximumSpawnerSizePerPlayerInBlocks()) {
                userError(player, "The xyz-size of the new spawner is ${0}x${1}x${2}=${3} blocks"
                        + " is greater than max size ${4}.",
                    userData.getSelection().getCurrentBox().length(Axis.X),
                    userData.getSelection().getCurrentBox().length(Axis.Y),
                    userData.getSelection().getCurrentBox().length(Axis.Z),
                    spawnerSize,
                    worldData.getWorldSettings().getMaximumSpawnerSizePerPlayerInBlocks());
                return false;
            }
            AreaObjects intersectedObjects = ZoneHelper.getAllZoneObjects(player.getWorld(),
                userData.getSelection().getCurrentBox());
            // The spawner is refused when the box covers objects of differing area types. The
            // details from AreaObjects.info are appended to the error.
            if (intersectedObjects.areDifferentAreaTypes()) {
                InfoCreator infoCreator = new InfoCreator();
                infoCreator.add("Spawner can't be created as the area has the following issues. Info: ");
                intersectedObjects.info(infoCreator);
                userError(player, infoCreator);
                return false;
            }
            // Build rights are checked only at the box's minimum corner, not across the whole box.
            LocationRights rights = worldData.getWorldZones().getLocationRights(
                userData.getSelection().getCurrentBox().minExtreme()
            );
            if (!rights.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
                userError(player, "${spawner:0} has not been created, responsible ${group:1}.",
                    spawnerName, rights.getEffectiveGroup(ZoneGroupType.ALLOW_BUILD));
                return false;
            }
            // The group that grants building at that corner is read once here and used inside the
            // update lambda. It becomes the spawner's group for every SpawnerGroupType, which is
            // only OWNER.
            String effectiveGroup = rights.getEffectiveGroup(ZoneGroupType.ALLOW_BUILD);
            worldData.getVersionedWorldSpawners().update(worldSpawners -> {
                // getOrCreate records this player as creator when it makes a new spawner. The
                // earlier existence check means a new one is always made here.
                Spawner spawnerTmp = worldSpawners.getOrCreate(spawnerName, player);
                spawnerTmp.setBox(userData.getSelection().getCurrentBox());
                for (SpawnerGroupType type : SpawnerGroupType.values()) {
                    spawnerTmp.setGroup(type, effectiveGroup);
                }
            });
            userInfo(player, "A ${spawner:0} has been created, a default ${group:1} have been assigned.",
                spawnerName, effectiveGroup);
            return true;
        }

        // Every action below this point needs an existing spawner that the player owns.
        if (spawner == null) {
            userError(player, "There is no ${spawner:0} or you have no access to them.", spawnerName);
            return false;
        }
        // Runs the same selection, size, area-type and build-right checks as create. It then
        // replaces only the box and leaves the creator and groups as they were.
        if (SpawnerCommandType.SET_BOUNDARY.equals(commandType)) {
            if (!SelectionState.SELECTED.equals(userData.getSelection().getSelectionState()) &&
                    !SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                userError(player, "Please, first select the bounding where the spawner boundary has to be set.");
                return false;
            }
            if (SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                userData.getSelection().selected();
            }
            long spawnerSize =
                (long) userData.getSelection().getCurrentBox().length(Axis.Y) *
                    userData.getSelection().getCurrentBox().length(Axis.X) *
                    userData.getSelection().getCurrentBox().length(Axis.Z);
            if (!worldData.getWorldZones().hasWorldRight(ZoneGroupType.OWNER, player) &&
                spawnerSize > worldData.getWorldSettings().getMaximumSpawnerSizePerPlayerInBlocks()) {
                userError(player, "The new xyz-size of the spawner is ${0}x${1}x${2}=${3} blocks"
                        + " is greater than max size ${4}.",
                    userData.getSelection().getCurrentBox().length(Axis.X),
                    userData.getSelection().getCurrentBox().length(Axis.Y),
                    userData.getSelection().getCurrentBox().length(Axis.Z),
                    spawnerSize,
                    worldData.getWorldSettings().getMaximumSpawnerSizePerPlayerInBlocks());
                return false;
            }
            AreaObjects intersectedObjects = ZoneHelper.getAllZoneObjects(player.getWorld(),
                userData.getSelection().getCurrentBox());
            if (intersectedObjects.areDifferentAreaTypes()) {
                InfoCreator infoCreator = new InfoCreator();
                infoCreator.add("Spawner's boundary can't be set as the area has the following issues. Info: ");
                intersectedObjects.info(infoCreator);
                userError(player, infoCreator);
                return false;
            }
            LocationRights rights = worldData.getWorldZones().getLocationRights(
                userData.getSelection().getCurrentBox().minExtreme()
            );
            if (!rights.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
                userError(player, "${spawner:0} boundary can't be changed, responsible ${group:1}.",
                    spawnerName, rights.getEffectiveGroup(ZoneGroupType.ALLOW_BUILD));
                return false;
            }
            worldData.getVersionedWorldSpawners().update(worldSpawners -> {
                // The name was confirmed to exist before the update. The lookup is repeated so
                // that the change applies to the spawner held by the update.
                Spawner spawnerTmp = worldSpawners.get(spawnerName);
                spawnerTmp.setBox(userData.getSelection().getCurrentBox());
            });
            userInfo(player, "The ${spawner:0} has been updated with new boundary.", spawnerName);
            return true;
        } else if (SpawnerCommandType.INFO.equals(commandType)) {
            // Builds one message with the name and creator on the first line, the update interval
            // when it is non-zero, then each entity type with its count, then each group type with
            // its group.
            InfoCreator infoCreator = new InfoCreator();
            infoCreator.add("${spawner:?}: ", spawnerName);
            infoCreator.add("creator ${user:?}", spawner.getCreator());
            infoCreator.add("\n");
            if (spawner.getUpdateInterval() != 0) {
                infoCreator.add("update every ${duration:?}\n", spawner.getUpdateInterval());
            }
            infoCreator.add("entities: ");
            infoCreator.startComma();
            for (EntityType entityType: spawner.getAllEntities()) {
                infoCreator.addSeparator();
                infoCreator.add(entityType.name()).add("=").add(String.valueOf(spawner.getEntityCount(entityType)));
            }
            infoCreator.add("\n");
            infoCreator.add("groups:");
            infoCreator.startComma();
            for (SpawnerGroupType groupType: SpawnerGroupType.values()) {
                infoCreator.addSeparator();
                infoCreator.add(ChatColor.GOLD);
                infoCreator.add(groupType.name().toLowerCase(Locale.ROOT));
                infoCreator.add("=(${group:?;base}", spawner.getGroup(groupType)).add(ChatColor.GOLD);
            }
            userInfo(player, infoCreator);
            return true;
        } else if (SpawnerCommandType.SET_SPAWNER.equals(commandType)) {
            // The block the player targets becomes the spawner point. It must pass the spawner's
            // own isIn check, so a block outside the spawner is refused.
            Block targetBlock = UserData.getTargetBlock(player);
            if (!spawner.isIn(new Coordinate(targetBlock))) {
                userError(player, "Spawner location must be within spawner itself.");
                return false;
            }
            worldData.getVersionedWorldSpawners().update(worldSpawners -> {
                Spawner spawnerTmp = worldSpawners.get(spawnerName);
                spawnerTmp.setSpawner(new Coordinate(targetBlock));
            });
            userInfo(player, "Spawner location has been updated.");
            return true;
        } else if (SpawnerCommandType.DELETE.equals(commandType)) {
            // Entities in the world are cleared through the spawner object read earlier, and only
            // afterwards is its entry dropped from the stored spawners.
            spawner.removeAll(player.getWorld());
            worldData.getVersionedWorldSpawners().update(worldSpawners -> {
                worldSpawners.remove(spawnerName);
            });
            userInfo(player, "${spawner:0} has just been removed.", spawnerName);
            return true;
        } else if (SpawnerCommandType.GOTO_BOUNDARY.equals(commandType)) {
            // A spot next to the box is tried first. If none is found, the box centre is used, but
            // only when the player has the entrance right there.
            Location targetLoc = NearLocation.getBoxLocation(player.getWorld(), player, spawner.getBox());
            if (targetLoc == null) {
                Coordinate spawnerCenter = spawner.getBox().center();
                if (!worldData.getWorldZones().getLocationRights(spawnerCenter).hasRight(ZoneGroupType.ALLOW_ENTRANCE,
                    player)) {
                    userError(player, "Can't find location in front of the spawner. " +
                        "All blocks around are used or no rights at the location.");
                    return false;
                }
                targetLoc = spawnerCenter.toBlock(player.getWorld()).getLocation();
            }
            player.teleport(targetLoc);
            // After the teleport, the player's selection is replaced by the spawner's box.
            // previous is then called with an all-zero coordinate.
            userData.getSelection().discard();
            userData.getSelection().setCurrentBox(spawner.getBox());
            userData.getSelection().previous(new Coordinate(axis -> 0));
            userInfo(player, "You've been sent to the ${spawner:0}.", spawnerName);
            return true;
        } else if (SpawnerCommandType.GOTO_SPAWNER.equals(commandType)) {
            // The stored spawner point is used, or the box centre when no point has been set.
            Coordinate spawnerCoordinate = spawner.getSpawnerCoordinate();
            if (spawnerCoordinate == null) {
                spawnerCoordinate = spawner.getBox().center();
            }
            if (spawnerCoordinate != null) {
                // The search envelope is a one-block-high 3x3 square around the point. For
                // example, a point at (10,64,20) gives a box from (9,64,19) to (11,64,21), in
                // which a floor location is looked for.
                Coordinate min = spawnerCoordinate.minus(new Coordinate(1, 0, 1));
                Coordinate max = spawnerCoordinate.plus(new Coordinate(1, 0, 1));
                Box envelope = new Box(min, max);
                Location floor = NearLocation.getFloorLocation(player.getWorld(), player, envelope);
                if (floor == null) {
                    userError(player, "Can't find location of the spawner block. " +
                        "All around blocks are used or no rights at the location.");
                    return false;
                }
                player.teleport(floor);
                userData.getSelection().discard();
                // The selection becomes a single-block box at the spawner point.
                userData.getSelection().setCurrentBox(new Box(spawnerCoordinate, spawnerCoordinate));
                userData.getSelection().previous(new Coordinate(axis -> 0));
                userInfo(player, "You've been sent to the ${spawner:0} location.", spawnerName);
                return true;
            } else {
                userError(player, "Spawner is not defined." +
                    " Use ${0} spawner command.", SpawnerCommandType.SET_SPAWNER.getConsoleName());
                return false;
            }
        } else if (SpawnerCommandType.SET_ENTITY.equals(commandType)) {
            // Five tokens are needed, as in "spawner farm entity-set ZOMBIE 5". Tokens after the
            // fifth are ignored.
            if (inputs.length < 5) {
                userError(player, "Entity type and/or count are not provided.");
                return false;
            }
            String entityName = inputs[3];
            String count = inputs[4];
            // Null for a name that is not an exact constant name.
            EntityType entityType = Arrays.stream(EntityType.values())
                .filter(type -> type.name().equals(entityName)).findFirst().orElse(null);
            // The count is parsed before the type is checked, so a bad count is reported even when
            // the type is also unknown. Any int is accepted, including zero and negative values.
            final int entityCount;
            try {
                entityCount = Integer.parseInt(count);
            } catch (NumberFormatException e) {
                userError(player, "Count ${0} is not a number.", count);
                return false;
            }
            if (entityType != null) {
                worldData.getVersionedWorldSpawners().update(worldSpawners -> {
                    Spawner spawnerTmp = worldSpawners.get(spawnerName);
                    spawnerTmp.setEntity(entityType, entityCount);
                });
                // The count is echoed as the player typed it, not as the parsed int.
                userInfo(player, "${spawner:0} has been updated with ${1}, count ${2}",
                    spawnerName, entityType, count);
                return true;
            } else {
                userError(player, "Unrecognized entity type");
                return false;
            }
        } else if (SpawnerCommandType.SET_UPDATE_INTERVAL.equals(commandType)) {
            // The interval token is read only when there are exactly four tokens. With three
            // tokens, as in "spawner farm update-interval-set", or with more than four, the
            // interval becomes 0.
            String updateIntervalDuration = inputs.length == 4 ? inputs[3] : null;
            long updateIntervalMillis = updateIntervalDuration == null ?
                0 : CommandHelper.parseDuration(updateIntervalDuration);
            worldData.getVersionedWorldSpawners().update(worldSpawners -> {
                Spawner spawnerTmp = worldSpawners.get(spawnerName);
                spawnerTmp.setUpdateInterval(updateIntervalMillis);
            });
            userInfo(player, "${spawner:0} is updated to have ${duration:1;standard} interval",
                spawnerName, updateIntervalMillis);
            return true;

        } else if (SpawnerCommandType.SET_GROUP.equals(commandType)) {
            // Parsing of the remaining tokens is delegated to GroupCommandHelper. The callback it
            // receives stores the chosen group type and group name through the versioned update.
            return GroupCommandHelper.groupCommand(player, inputs, SpawnerGroupType.class,
                (groupType, groupName) -> {
                    worldData.getVersionedWorldSpawners().update(worldSpawners -> {
                        Spawner spawnerTmp = worldSpawners.get(spawnerName);
                        spawnerTmp.setGroup(groupType, groupName);
                    });
                });
        }

        // Reached only when inputs[2] matched no console name, since every SpawnerCommandType
        // constant has a branch above.
        userError(player, "Unknown spawner command.");

        return false;
    }

    /**
     * inputs includes the token being completed. With two tokens, it offers the player's owned
     * spawner names plus "$". With three tokens, it offers create for an unknown name while a
     * selection is SELECTED, or every action except create for an owned spawner. Other cases fall
     * through to the per-action argument suggestions.
     */
    public static List<String> onTabComplete(Player player, String[] inputs) {
        WorldData worldData = DataController.getWorldData(player.getWorld());

        UserData userData = UserDataController.getOrCreateUserData(player);

        if (inputs.length == 2) {
            List<String> spawners = new ArrayList<>(worldData.getWorldSpawners().getAllOwned(player));
            spawners.add("$");
            return spawners;
        } else if (inputs.length == 3) {
            String spawnerName = getSpawnerName(player, inputs[1]);
            // A "$" with no spawner in reach resolves to null, which counts as not existing here.
            boolean spawnerExists = worldData.getWorldSpawners().getAll().contains(spawnerName);
            boolean spawnerOwned = worldData.getWorldSpawners().getAllOwned(player).contains(spawnerName);
            if (!spawnerExists) {
                // Only a fully SELECTED selection offers create here, although the command itself
                // also accepts a selection still in progress.
                if (userData.getSelection().getSelectionState() == SelectionState.SELECTED) {
                    return List.of(SpawnerCommandType.CREATE.getConsoleName());
                } else {
                    return Collections.emptyList();
                }
            } else if (!spawnerOwned) {
                // nothing at the moment
            } else {
                return Arrays.stream(SpawnerCommandType.values()).filter(
                    spawnerCommandType -> !SpawnerCommandType.CREATE.equals(spawnerCommandType)
                ).map(spawnerCommandType -> spawnerCommandType.getConsoleName()).collect(Collectors.toList());
            }
        }
        SpawnerCommandType commandType = SpawnerCommandType.getByConsoleName(inputs[2]);

        if (SpawnerCommandType.SET_GROUP.equals(commandType)) {
            return GroupCommandHelper.groupTabCommand(player, inputs, SpawnerGroupType.class);
        } else if (inputs.length == 4 && SpawnerCommandType.SET_ENTITY.equals(commandType)) {
            // Offers every EntityType constant name, matching the exact-name lookup that
            // entity-set performs.
            return Arrays.stream(EntityType.values()).map(entityType -> entityType.name()).collect(Collectors.toList());
        } else if (inputs.length == 5 && SpawnerCommandType.SET_ENTITY.equals(commandType)) {
            // Fixed sample counts are offered for the fifth token.
            return List.of("1", "3", "5", "8", "13", "21");
        }
        return Collections.emptyList();
    }

    /**
     * The targeted block is tried before the player's own position. Each lookup returns the first
     * spawner, in stored order, that contains the coordinate.
     */
    private static String getSpawnerName(Player player, String spawnerToken) {
        WorldSpawners worldSpawners = DataController.getWorldData(player.getWorld()).getWorldSpawners();
        if ("$".equals(spawnerToken)) {
            spawnerToken = worldSpawners.getSpawner(new Coordinate(UserData.getTargetBlock(player)));
            if (spawnerToken == null) {
                spawnerToken = worldSpawners.getSpawner(new Coordinate(player.getLocation()));
            }
        }
        return spawnerToken;
    }
}

/*
 * Runs the space chat command and its tab completion for one player. spaceCommand reads args[1] as
 * the space name and args[2] as a subcommand, and looks the space up in the player's world. It
 * refuses anyone who does not own an existing space, then picks the branch for the matching
 * SpaceCommandType. Each change to a space runs inside the world's versioned spaces update, with a
 * lambda that looks the space up again by name. Reads such as info, and teleporting, use the space
 * found at the start. onTabComplete follows the same argument positions to suggest space names,
 * subcommands and values for each subcommand.
 */
package com.miravan.mine.mineshare.entity.space;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.entity.block.BlockSelector;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.NearLocation;
import com.miravan.mine.mineshare.entity.realm.RealmData;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.token.TokenAssignment;
import com.miravan.mine.mineshare.entity.token.TokenCommandHelper;
import com.miravan.mine.mineshare.entity.token.TokenGroupType;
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
import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.parseDuration;
import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

public class SpaceCommand {
    /**
     * Returns true when a subcommand ran or was handed to a helper, and false on a usage, rights
     * or lookup error. args[0] is never read here.
     */
    public static boolean spaceCommand(Player player, String[] args) {
        UserData userData = UserDataController.getOrCreateUserData(player);
        WorldData worldData = DataController.getWorldData(player.getWorld());

        // Both the name at args[1] and the subcommand at args[2] are needed, so fewer than three
        // entries stop before any lookup.
        if (args.length <= 2) {
            userError(player, "Name of the space or command are not specified.");
            return false;
        }

        final String spaceName = args[1];
        // Null when args[2] matches no console name. Every branch compares a constant against
        // type, so null matches none and ends at the unknown-command error, unless the
        // missing-space check fires first.
        final SpaceCommandType type = SpaceCommandType.getByConsoleName(args[2]);
        Space space = worldData.getWorldSpaces().get(spaceName);
        // The owner check runs before dispatch, so every subcommand on an existing space needs
        // ownership. A non-owner who tries create on a taken name gets this error, not "already
        // exists".
        if (space != null && !space.hasRight(SpaceGroupType.OWNER, player)) {
            userError(player, "You are not the owner of this ${space:0}, owners ${group:1;base} ", spaceName, space.getGroup(SpaceGroupType.OWNER));
            return false;
        }

        if (SpaceCommandType.CREATE.equals(type)) {
            if (space != null) {
                userError(player, "The ${space:0} already exists.", spaceName);
                return false;
            }
            // Both a finished selection and one still in progress are accepted. An in-progress one
            // is switched to selected first, so the box read below comes from a selected state.
            if (!SelectionState.SELECTED.equals(userData.getSelection().getSelectionState()) &&
                    !SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                userError(player, "Please, first select the bounding where the space has to be created.");
                return false;
            }
            if (SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                userData.getSelection().selected();
            }

            // Volume in blocks as the product of the three side lengths, for example 10x5x4 = 200.
            // It is a long, so the product of very large sides does not overflow.
            long size = (long) userData.getSelection().getCurrentBox().length(Axis.Y) *
                    userData.getSelection().getCurrentBox().length(Axis.X) *
                    userData.getSelection().getCurrentBox().length(Axis.Z);
            // World owners skip the limit. Others are refused only when the volume is strictly
            // greater than the per-player maximum, so a volume equal to it passes.
            if (!worldData.getWorldZones().hasWorldRight(ZoneGroupType.OWNER, player) &&
                    size > worldData.getWorldSettings().getMaximumSpaceSizePerPlayerInBlocks()) {
                // The sides are printed in X, Y, Z order while size was multiplied Y, X, Z. The
                // product is the same, for example 4x10x5 and 10x4x5 both give 200.
                userError(player, "The xyz-size of the new space is ${0}x${1}x${2}=${3} blocks is greater than max size ${4}.",
                        userData.getSelection().getCurrentBox().length(Axis.X),
                        userData.getSelection().getCurrentBox().length(Axis.Y),
                        userData.getSelection().getCurrentBox().length(Axis.Z),
                        size,
                        worldData.getWorldSettings().getMaximumSpaceSizePerPlayerInBlocks());
                return false;
            }
            // All zone objects in the selected box are collected. If they are of different area
            // types, creation is refused and their info is listed in the error.
            AreaObjects areaObjects = ZoneHelper.getAllZoneObjects(player.getWorld(), userData.getSelection().getCurrentBox());
            if (areaObjects.areDifferentAreaTypes()) {
                InfoCreator infoCreator = new InfoCreator();
                infoCreator.add("Space can't be created as the area has the following issues. Info: ");
                areaObjects.info(infoCreator);
                userError(player, infoCreator);
                return false;
            }

            // Build rights are checked only at the box's minimum corner. The group that grants
            // building there is used as the failure hint and as the new space's default group.
            LocationRights locationRights = worldData.getWorldZones().getLocationRights(userData.getSelection().getCurrentBox().minExtreme());
            if (!locationRights.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
                userError(player, "${space:0} has not been created, responsible ${group:1}.", spaceName,
                        locationRights.getEffectiveGroup(ZoneGroupType.ALLOW_BUILD));
                return false;
            }
            // This group is copied into every SpaceGroupType, so ownership of the new space starts
            // with that group. The player is recorded only as creator, inside getOrCreate.
            String defaultGroup = locationRights.getEffectiveGroup(ZoneGroupType.ALLOW_BUILD);

            // getOrCreate runs inside the update, so the new space and its box are stored through
            // the versioned spaces.
            worldData.getVersionedWorldSpaces().update(spaces -> {
                Space newSpace = spaces.getOrCreate(spaceName, player).setBox(userData.getSelection().getCurrentBox());
                for (SpaceGroupType s : SpaceGroupType.values()) {
                    newSpace.setGroup(s, defaultGroup);
                }
            });
            userInfo(player, "A ${space:0} has been created, a default ${group:1} have been assigned.", spaceName, defaultGroup);

            return true;
        }

        // Every branch below relies on the space existing and on the player already having passed
        // the owner check.
        if (space == null) {
            userError(player, "There is no ${space:0} or you have no access to them.", spaceName);
            return false;
        }

        if (SpaceCommandType.INFO.equals(type)) {
            // Group types and token assignments are added as comma-separated runs. The token
            // section is added only when the space has at least one assignment.
            InfoCreator infoCreator = new InfoCreator()
                    .add("${space:?}: ", spaceName)
                    .add("creator ${user:?} ", space.getCreator())
                    .add("closesDuration ${duration:?} ", space.getCloseAfterMillis())
                    .startComma();
            for (SpaceGroupType s : SpaceGroupType.values()) {
                infoCreator.addSeparator().add(ChatColor.GOLD).add(s.name().toLowerCase(Locale.ROOT)).add("=(${group:?;base}", space.getGroup(s)).add(ChatColor.GOLD);
            }
            if (!space.getTokenAssignments().isEmpty()) {
                infoCreator.add("\nTokens:").startComma();
                for (TokenAssignment ts : space.getTokenAssignments()) {
                    infoCreator.addSeparator().add("${token:?} valid ", ts.getToken()).add("${duration:?;permanently}", ts.getDuration());
                }
            }
            userInfo(player, infoCreator);
            return true;
        }

        if (SpaceCommandType.SET_CLOSE_AFTER.equals(type)) {
            // Exactly four entries are required. Extra trailing arguments are refused with the
            // same message as a missing duration.
            if (args.length != 4) {
                userError(player, "Duration is not provided!");
                return false;
            }
            // Stored in milliseconds.
            long duration = parseDuration(args[3]);
            worldData.getVersionedWorldSpaces().update(spaces -> spaces.get(spaceName).setCloseAfterMillis(duration));
            userInfo(player, "${space:0} open duration is set to ${duration:1}", spaceName, duration);

            return true;
        }
        if (SpaceCommandType.ADD_FRAME.equals(type)) {
            List<Snapshot> snapshots = space.getSnapshots();
            // Without an index the frame is appended: with 3 snapshots, frameNumber is 3. A
            // non-numeric index makes Integer.parseInt throw NumberFormatException out of this
            // method.
            int frameNumber = args.length == 4 ? Integer.parseInt(args[3]) : snapshots.size();
            // The result message is sent from inside the update, after addFrame has run. A null
            // snapshot means no frame was made, yet the method returns true either way.
            worldData.getVersionedWorldSpaces().update(spaces -> {
                Snapshot snapshot = spaces.get(spaceName).addFrame(frameNumber, spaceName, player);
                if (snapshot == null) {
                    userError(player, "Frame has not been created.");
                } else {
                    userInfo(player, "New frame #${0} of ${size:1} has just been created.", frameNumber, snapshot.getSize());
                }
            });
            return true;
        }
        if (SpaceCommandType.REMOVE_FRAME.equals(type)) {
            // A missing index is reported through userInfo rather than userError, like the trigger
            // branches below.
            if (args.length < 4) {
                userInfo(player, "Frame index is not provided.");
                return false;
            }
            int frameNumber = Integer.parseInt(args[3]);
            worldData.getVersionedWorldSpaces().update(spaces -> {
                // removeFrame is given the world, while addFrame is given the player. A null
                // result means nothing was removed.
                Snapshot snapshot = spaces.get(spaceName).removeFrame(frameNumber, spaceName, player.getWorld());
                if (snapshot == null) {
                    userError(player, "Frame has not been removed.");
                } else {
                    userInfo(player, "Frame #${0} of ${size:1} has just been removed.", frameNumber, snapshot.getSize());
                }
            });
            return true;
        }
        if (SpaceCommandType.RENDER_FRAME.equals(type)) {
            if (args.length < 4) {
                userInfo(player, "Frame index is not provided.");
                return false;
            }
            int frameNumber = Integer.parseInt(args[3]);
            worldData.getVersionedWorldSpaces().update(spaces -> {
                Space s = spaces.get(spaceName);
                // The space's state is set to STOP inside the same update, before renderFrame
                // runs.
                s.setState(State.STOP);
                Snapshot snapshot = s.renderFrame(frameNumber, spaceName, player.getWorld());
                if (snapshot == null) {
                    userError(player, "Frame has not been rendered.");
                } else {
                    userInfo(player, "Frame #${0} of ${size:1} has just been rendered.", frameNumber, snapshot.getSize());
                }
            });
            return true;
        }

        if (SpaceCommandType.GOTO_TRIGGER.equals(type)) {
            if (args.length < 4) {
                userInfo(player, "Trigger name is not provided.");
                return false;
            }
            String triggerName = args[3];
            Coordinate triggerLocation = space.getTriggerCoordinate(triggerName);
            if (triggerLocation == null) {
                userInfo(player, "Unknown trigger name ${0}.", triggerName);
                return false;
            }
            // Builds a 3x1x3 envelope around the trigger, for example a trigger at (10,64,20)
            // gives the box (9,64,19) to (11,64,21). NearLocation then looks for a floor location
            // within that box.
            Coordinate min = triggerLocation.minus(new Coordinate(1, 0, 1));
            Coordinate max = triggerLocation.plus(new Coordinate(1, 0, 1));
            Box envelope = new Box(min, max);
            Location location = NearLocation.getFloorLocation(player.getWorld(), player, envelope);
            if (location == null) {
                userError(player, "Can't find location of the destination block. All around blocks are used or no rights at the location.");
                return false;
            }
            player.teleport(location);
            // After teleporting, the old selection is dropped and replaced by the trigger's single
            // block. previous is given a coordinate whose every axis is 0.
            userData.getSelection().discard();
            userData.getSelection().setCurrentBox(new Box(triggerLocation, triggerLocation));
            userData.getSelection().previous(new Coordinate(axis -> 0));
            userInfo(player, "You've been sent to the ${space:0} destination.", spaceName);
            return true;
        }
        if (SpaceCommandType.ADD_TRIGGER.equals(type)) {
            if (args.length < 4) {
                userInfo(player, "Trigger name is not provided.");
                return false;
            }
            String triggerName = args[3];
            // The trigger position is the block the player is targeting, as resolved by
            // BlockSelector, not the player's own location.
            Coordinate triggerLocation = BlockSelector.getSelected(UserData.getTargetBlock(player));
            worldData.getVersionedWorldSpaces().update(spaces -> spaces.get(spaceName).addTriggerCoordinate(triggerName, triggerLocation));
            userInfo(player, "Trigger has been added.");
            return true;
        }

        if (SpaceCommandType.DELETE_TRIGGER.equals(type)) {
            if (args.length < 4) {
                userInfo(player, "Trigger name is not provided.");
                return false;
            }
            String triggerName = args[3];
            // Existence is checked against the space read at the start, before the update removes
            // the trigger under the same name.
            if (space.getTriggerCoordinate(triggerName) == null) {
                userInfo(player, "Unknown trigger name ${0}.", triggerName);
                return false;
            }
            worldData.getVersionedWorldSpaces().update(spaces -> spaces.get(spaceName).removeTrigger(triggerName));
            userInfo(player, "Trigger has been deleted.");
            return true;
        }
        if (SpaceCommandType.SET_TOKEN.equals(type)) {
            // TokenCommandHelper reads and checks the token arguments. Its callback stores the
            // assignment through a versioned update on this space.
            return TokenCommandHelper.setToken(player, args, assignment -> worldData.getVersionedWorldSpaces().update(spaces -> spaces.get(spaceName).setTokenAssignment(assignment)));
        }

        if (SpaceCommandType.DELETE_TOKEN.equals(type)) {
            return TokenCommandHelper.removeToken(player, args, token -> worldData.getVersionedWorldSpaces().update(spaces -> spaces.get(spaceName).removeTokenAssignment(token)));
        }

        if (SpaceCommandType.DELETE.equals(type)) {
            // WorldSpaces.remove calls the space's delete with the world before dropping it from
            // the map.
            worldData.getVersionedWorldSpaces().update(spaces -> spaces.remove(player.getWorld(), spaceName));
            userInfo(player, "${space:0} has just been removed.", spaceName);
            return true;
        }
        if (SpaceCommandType.GOTO_SPACE.equals(type)) {
            // Teleports near the space's box, then makes that box the player's current selection.
            Location location = NearLocation.getBoxLocation(player.getWorld(), player, space.getBox());
            if (location == null) {
                userError(player, "Can't find location in front of the space. All blocks around are used or no rights at the location.");
                return false;
            }
            player.teleport(location);
            userData.getSelection().discard();
            userData.getSelection().setCurrentBox(space.getBox());
            userData.getSelection().previous(new Coordinate(axis -> 0));
            userInfo(player, "You've been sent to the ${space:0}.", spaceName);
            return true;
        }
        if (SpaceCommandType.SET_GROUP.equals(type)) {
            // GroupCommandHelper parses the group type and name from args. The callback sets that
            // group on the space through a versioned update.
            return GroupCommandHelper.groupCommand(player, args, SpaceGroupType.class,
                    (groupType, groupName) -> worldData.getVersionedWorldSpaces().update(spaces -> spaces.get(spaceName).setGroup(groupType, groupName)));
        }
        userError(player, "Unknown space command.");
        return false;
    }

    /**
     * args.length counts the word being typed, so a length of 2 means the space name is being
     * typed and 3 means the subcommand. Unknown names only offer create, and only when a selection
     * is in the selected state. spaceCommand also accepts a selection still in progress.
     */
    public static List<String> onTabComplete(Player player, String[] args) {
        WorldData worldData = DataController.getWorldData(player.getWorld());
        RealmData realmData = DataController.getRealmData(player.getWorld());
        UserData userData = UserDataController.getOrCreateUserData(player);

        if (args.length == 2) {
            return new ArrayList<>(worldData.getWorldSpaces().getAllOwned(player));
        }

        if (args.length == 3) {
            String spaceName = args[1];
            boolean exists = worldData.getWorldSpaces().getAll().contains(spaceName);
            boolean mine = worldData.getWorldSpaces().getAllOwned(player).contains(spaceName);
            if (!exists) {
                if (userData.getSelection().getSelectionState() == SelectionState.SELECTED) {
                    return List.of(SpaceCommandType.CREATE.getConsoleName());
                }
                return Collections.emptyList();
            }
            // An existing space the player does not own gets no subcommand list here. It falls
            // through with the partial word in args[2], and with three arguments no branch below
            // yields anything except a full group-set match.
            if (mine) {
                return Arrays.stream(SpaceCommandType.values())
                        .filter(e -> !SpaceCommandType.CREATE.equals(e))
                        .map(e -> e.getConsoleName()).collect(Collectors.toList());
            }
        }

        SpaceCommandType spaceCommandType = SpaceCommandType.getByConsoleName(args[2]);

        // Group completion is delegated for any argument count, before the length checks below.
        if (SpaceCommandType.SET_GROUP.equals(spaceCommandType)) {
            return GroupCommandHelper.groupTabCommand(player, args, SpaceGroupType.class);
        }

        if (args.length == 4) {
            if (SpaceCommandType.SET_CLOSE_AFTER.equals(spaceCommandType)) {
                return CommandHelper.suggestedAutoClose();
            }
            if (SpaceCommandType.DELETE_TRIGGER.equals(spaceCommandType) ||
                    SpaceCommandType.GOTO_TRIGGER.equals(spaceCommandType)) {
                String name = args[1];
                Space space = worldData.getWorldSpaces().get(name);
                if (space == null) {
                    return Collections.emptyList();
                }
                return new ArrayList<>(space.getAllTriggers());
            }
            if (SpaceCommandType.RENDER_FRAME.equals(spaceCommandType) ||
                    SpaceCommandType.REMOVE_FRAME.equals(spaceCommandType)) {
                String name = args[1];
                Space space = worldData.getWorldSpaces().get(name);
                if (space == null) {
                    return Collections.emptyList();
                }
                List<String> indexes = new ArrayList<>();
                // Suggests the indexes of the existing frames, 0 to size-1, for render and delete.
                for (int i = 0; i < space.getSnapshots().size(); i++) {
                    indexes.add(String.valueOf(i));
                }
                return indexes;
            }
            if (SpaceCommandType.ADD_FRAME.equals(spaceCommandType)) {
                String name = args[1];
                Space space = worldData.getWorldSpaces().get(name);
                if (space == null) {
                    return Collections.emptyList();
                }
                List<String> indexes = new ArrayList<>();
                // Suggests one more position than there are frames, so appending is offered: with
                // 2 frames the list is 0, 1, 2.
                for (int i = 0; i < space.getSnapshots().size() + 1; i++) {
                    indexes.add(String.valueOf(i));
                }
                return indexes;
            }
            if (SpaceCommandType.SET_TOKEN.equals(spaceCommandType)) {
                // Lists the realm tokens that the player may assign.
                return realmData.getRealmTokens().getAll(TokenGroupType.ASSIGN, player);
            }

            if (SpaceCommandType.DELETE_TOKEN.equals(spaceCommandType)) {
                String name = args[1];
                Space space = worldData.getWorldSpaces().get(name);
                if (space != null) {
                    // Lists only the tokens already assigned to this space, so only removable ones
                    // are offered.
                    return space.getTokenAssignments().stream().map(e -> e.getToken()).collect(Collectors.toList());
                }
                return Collections.emptyList();
            }

        }

        // For token-set, the fifth argument is the token's duration.
        if (args.length == 5) {
            if (SpaceCommandType.SET_TOKEN.equals(spaceCommandType)) {
                return CommandHelper.suggestedTokenDurations();
            }
        }
        return Collections.emptyList();
    }
}

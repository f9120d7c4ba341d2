/*
 * Handles the /gate chat command and its tab completion for one player. args[1] names the gate and
 * args[2] picks the action. Gates are looked up in the realm of the player's current world, and
 * each change goes through the realm's versioned gate store so it is persisted. Every action
 * except create needs an existing gate, and any existing gate is first checked for the OWNER
 * right. Teleport actions also reset the player's selection to the gate box or the destination
 * block.
 */
package com.miravan.mine.mineshare.entity.gates;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.InfoCreator;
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
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

public class GateCommand {

    /**
     * /gate usage:
     * /gate [gate] create
     *  - create the gate in the selected box
     * /gate [gate] info
     *  - creator, groups, tokens
     * /gate [gate] destination-set
     *  - set destination to the block where player is looking
     * /gate [gate] token-set [token] ...
     *  - assign a token to the gate
     * /gate [gate] token-delete [token]
     *  - remove a token assignment
     * /gate [gate] group-set ...
     *  - set a group of the gate
     * /gate [gate] gate-goto
     *  - teleport in front of the gate
     * /gate [gate] destination-goto
     *  - teleport to the destination
     * /gate [gate] delete
     */
    public static boolean gateCommand(Player player, String[] args) {

        UserData userData = UserDataController.getOrCreateUserData(player);
        RealmData realmData = DataController.getRealmData(player.getWorld());
        WorldData worldData = DataController.getWorldData(player.getWorld());

        // Both a gate name and an action are required, so at least three arguments must be
        // present.
        if (args.length <= 2) {
            userError(player, "Name of the gate or command are not specified.");
            return false;
        }

        String consoleGateName = args[1];
        String consoleGateCommand = args[2];

        // An unknown action leaves this null; it still passes the owner and existence checks and
        // ends at the final unknown-command error.
        GateCommandType gateCommandType = GateCommandType.getByConsoleName(consoleGateCommand);
        Gate gate = realmData.getRealmGates().get(consoleGateName);

        // The owner check runs before any action, so a non-owner gets the same refusal for every
        // action on an existing gate, create included.
        if (gate != null && !gate.hasRight(GateGroupType.OWNER, player)) {
            userError(player, "You are not the owner of this ${gate:0}, owners ${group:1;base} ", consoleGateName, gate.getGroup(GateGroupType.OWNER));
            return false;
        }


        if (GateCommandType.CREATE.equals(gateCommandType)) {
            if (gate != null) {
                userError(player, "The ${gate:0} already exists.", consoleGateName);
                return false;
            }

            if (!SelectionState.SELECTED.equals(userData.getSelection().getSelectionState())
                    && !SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                userError(player, "Please, first select the bounding where the gate has to be created.");
                return false;
            }

            // A selection still in progress is finished here so that its current box becomes the
            // gate box.
            if (SelectionState.SELECTING.equals(userData.getSelection().getSelectionState()))
                userData.getSelection().selected();

            // The size is the product of the box lengths along X, Y and Z; for example 3 by 4 by 2
            // gives 24 blocks. It is a long, so the product of very large sides does not overflow.
            final long gateBlocks = (long) userData.getSelection().getCurrentBox().length(Axis.Y)
                    * userData.getSelection().getCurrentBox().length(Axis.X)
                    * userData.getSelection().getCurrentBox().length(Axis.Z);
            // Players holding the world's OWNER zone right skip the size limit.
            if (!worldData.getWorldZones().hasWorldRight(ZoneGroupType.OWNER, player) &&
                    gateBlocks > worldData.getWorldSettings().getMaximumGateSizePerPlayerInBlocks()) {

                userError(player, "The xyz-size of the new gate is ${0}x${1}x${2}=${3} blocks is greater than max size ${4}.",
                        userData.getSelection().getCurrentBox().length(Axis.X),
                        userData.getSelection().getCurrentBox().length(Axis.Y),
                        userData.getSelection().getCurrentBox().length(Axis.Z),
                        gateBlocks, worldData.getWorldSettings().getMaximumGateSizePerPlayerInBlocks());
                return false;
            }

            //check other objects inside
            AreaObjects objects = ZoneHelper.getAllZoneObjects(player.getWorld(), userData.getSelection().getCurrentBox());
            if (objects.areDifferentAreaTypes()) {

                InfoCreator creator = new InfoCreator();
                creator.add("Gate can't be created as the area has the following issues. Info: ");
                objects.info(creator);

                userError(player, creator);
                return false;
            }

            // Build rights are checked at the box's minimum corner only, and the group responsible
            // there becomes the default for every gate group.
            LocationRights locationRights = worldData.getWorldZones().getLocationRights(userData.getSelection().getCurrentBox().minExtreme());
            if (!locationRights.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
                userError(player, "${gate:0} has not been created, responsible ${group:1}.", consoleGateName, locationRights.getEffectiveGroup(ZoneGroupType.ALLOW_BUILD));
                return false;
            }
            String defaultGroup = locationRights.getEffectiveGroup(ZoneGroupType.ALLOW_BUILD);

            // getOrCreate runs inside the update, so the new gate is written in the same post as
            // its box, world and groups.
            realmData.getVersionedRealmGates().update(gates -> {
                Gate newGate = gates.getOrCreate(consoleGateName, player)
                        .setBox(userData.getSelection().getCurrentBox()).setGateWorld(player.getWorld().getUID().toString());

                for (GateGroupType groupType : GateGroupType.values()) {
                    newGate.setGroup(groupType, defaultGroup);
                }
            });

            userInfo(player, "A ${gate:0} has been created, a default ${group:1} have been assigned.", consoleGateName, defaultGroup);
            return true;
        }

        // From here on every action works on an existing gate that the player owns.
        if (gate == null) {
            userError(player, "There is no ${gate:0} or you have no access to them.", consoleGateName);
            return false;
        }

        if (GateCommandType.INFO.equals(gateCommandType)) {
            InfoCreator info = new InfoCreator()
                    .add("${gate:?}: ", consoleGateName)
                    .add("creator ${user:?}", gate.getCreator())
                    .startComma();

            for (GateGroupType groupType : GateGroupType.values()) {
                info.addSeparator()
                        .add(ChatColor.GOLD).add(groupType.name().toLowerCase(Locale.ROOT)).add("=(${group:?;base}", gate.getGroup(groupType)).add(ChatColor.GOLD);

            }

            if (!gate.getTokenAssignments().isEmpty()) {
                info.add("\nTokens:").startComma();
                for (TokenAssignment tokenAssignment : gate.getTokenAssignments()) {
                    info.addSeparator().add("${token:?} valid ", tokenAssignment.getToken())
                            .add("${duration:?;permanently}", tokenAssignment.getDuration());
                }
            }

            userInfo(player, info);
            return true;
        }

        if (GateCommandType.SET_DESTINATION.equals(gateCommandType)) {
            // The looked-at block becomes the destination, and the player's current world is
            // stored as the destination world, which may differ from the gate's world; no message
            // is sent on success.
            Block targetBlock = UserData.getTargetBlock(player);

            realmData.getVersionedRealmGates().update(
                    gates -> gates.get(consoleGateName).setDestinationCoordinate(new Coordinate(targetBlock)).setDestinationWorld(player.getWorld()));
            return true;
        }

        if (GateCommandType.SET_TOKEN.equals(gateCommandType)) {
            // Parsing and checks are left to TokenCommandHelper; the callback stores the resulting
            // assignment on this gate and persists it.
            return TokenCommandHelper.setToken(player, args, tokenAssignment ->
                    realmData.getVersionedRealmGates().update(gates -> gates.get(consoleGateName).setTokenAssignment(tokenAssignment)));
        }

        if (GateCommandType.DELETE_TOKEN.equals(gateCommandType)) {
            // Removal is delegated as well; the callback drops the named token from this gate
            // inside a versioned update.
            return TokenCommandHelper.removeToken(player, args, tokenName ->
                    DataController.getRealmData(player.getWorld()).getVersionedRealmGates().update(gates -> gates.get(consoleGateName).removeTokenAssignment(tokenName)));
        }

        if (GateCommandType.DELETE.equals(gateCommandType)) {
            realmData.getVersionedRealmGates().update(gates -> {
                gates.remove(consoleGateName);
            });
            userInfo(player, "${gate:0} has just been removed.", consoleGateName);
            return true;
        }

        if (GateCommandType.GOTO_GATE.equals(gateCommandType)) {
            // NearLocation looks for a free spot around the gate box in the gate's own world; null
            // means no usable spot was found.
            Location target = NearLocation.getBoxLocation(gate.getGateWorld(), player, gate.getBox());
            if (target == null) {
                userError(player, "Can't find location in front of the gate. All blocks around are used or no rights at the location.");
                return false;
            }
            player.teleport(target);
            userData.getSelection().discard();
            userData.getSelection().setCurrentBox(gate.getBox());

            userData.getSelection().previous(new Coordinate(axis -> 0));

            userInfo(player, "You've been sent to the ${gate:0}.", consoleGateName);
            return true;
        }

        if (GateCommandType.GOTO_DESTINATION.equals(gateCommandType)) {
            Coordinate destination = gate.getDestinationCoordinate();
            if (destination != null) {
                // A 3x3 floor centred on the destination is searched: destination (10,64,20) gives
                // corners (9,64,19) and (11,64,21).
                final Coordinate minus = destination.minus(new Coordinate(1, 0, 1));
                final Coordinate plus = destination.plus(new Coordinate(1, 0, 1));

                Box floor = new Box(minus, plus);
                Location target = NearLocation.getFloorLocation(gate.getDestinationWorld(), player, floor);
                if (target == null) {
                    userError(player, "Can't find location of the destination block. All around blocks are used or no rights at the location.");
                    return false;
                }
                player.teleport(target);
                userData.getSelection().discard();
                // The selection is narrowed to the single destination block.
                userData.getSelection().setCurrentBox(new Box(destination, destination));

                userData.getSelection().previous(new Coordinate(axis -> 0));

                userInfo(player, "You've been sent to the ${gate:0} destination.", consoleGateName);
                return true;
            }

            // Reached when no destination has been set yet; the message names the destination-set
            // action.
            userError(player, "Exile is not defined. Use ${0} gate command.", GateCommandType.SET_DESTINATION.getConsoleName());
            return false;
        }

        if (GateCommandType.SET_GROUP.equals(gateCommandType)) {
            // Group parsing is delegated; the callback writes the chosen group type and group onto
            // this gate.
            return GroupCommandHelper.groupCommand(player, args, GateGroupType.class,
                    (groupType, group) -> realmData.getVersionedRealmGates().update(gates -> gates.get(consoleGateName).setGroup(groupType, group)));
        }


        userError(player, "Unknown gate command.");
        return false;
    }


    /**
     * Suggests values for the argument being typed, chosen by how many arguments are present, with
     * args[1] as the gate name and args[2] as the action.
     */
    public static List<String> onTabComplete(Player player, String[] args) {

        RealmData realmData = DataController.getRealmData(player.getWorld());
        UserData userData = UserDataController.getOrCreateUserData(player);

        if (args.length == 2) {
            // Only the names of gates the player owns are offered for the second argument.
            return new ArrayList<>(realmData.getRealmGates().getAllOwned(player));
        }

        if (args.length == 3) {
            final String gateName = args[1];
            final boolean exist = realmData.getRealmGates().getAll().contains(gateName);
            final boolean isOwner = realmData.getRealmGates().getAllOwned(player).contains(gateName);

            // For a name with no gate, create is offered only when the selection is fully
            // SELECTED, while gateCommand also accepts one still SELECTING.
            if (!exist)
                if (userData.getSelection().getSelectionState() == SelectionState.SELECTED)
                    return List.of(GateCommandType.CREATE.getConsoleName());
                else
                    return Collections.emptyList();

            // Owners get every action except create; non-owners fall through to the matching
            // below, where an args[2] that names no action yields an empty list.
            if (isOwner) {
                return Arrays.stream(GateCommandType.values())
                        .filter(type -> !GateCommandType.CREATE.equals(type))
                        .map(GateCommandType::getConsoleName)
                        .collect(Collectors.toList());
            }
        }

        GateCommandType gateCommandType = GateCommandType.getByConsoleName(args[2]);

        // Group completion is delegated for every argument position after group-set.
        if (GateCommandType.SET_GROUP.equals(gateCommandType)) {
            return GroupCommandHelper.groupTabCommand(player, args, GateGroupType.class);
        }

        if (args.length == 4) {
            // Offered token names are those the player may assign under TokenGroupType.ASSIGN.
            if (GateCommandType.SET_TOKEN.equals(gateCommandType)) {
                return realmData.getRealmTokens().getAll(TokenGroupType.ASSIGN, player);
            }
            if (GateCommandType.DELETE_TOKEN.equals(gateCommandType)) {
                String consoleGateName = args[1];
                Gate gate = realmData.getRealmGates().get(consoleGateName);
                if (gate != null) {
                    // Suggestions for deletion come from the tokens already assigned to this gate.
                    return gate.getTokenAssignments().stream().map(ta -> ta.getToken()).collect(Collectors.toList());
                }
                return Collections.emptyList();
            }
        }

        if (args.length == 5) {
            // The fifth argument of token-set is the duration.
            if (GateCommandType.SET_TOKEN.equals(gateCommandType)) {
                return CommandHelper.suggestedTokenDurations();
            }
            return Collections.emptyList();
        }

        return Collections.emptyList();
    }
}

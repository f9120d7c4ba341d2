/*
 * Runs only for operators, and only while the world's OWNER zone group counts as unrestricted for
 * base membership. It picks one of two hints depending on whether any owner group name is set.
 * Both hints end with the same ready-made set-group command.
 */
package com.miravan.mine.mineshare.entity.user;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.ShareCommandType;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.GroupType;
import com.miravan.mine.mineshare.entity.world.WorldCommandType;
import com.miravan.mine.mineshare.entity.zone.WorldZones;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Tells an operator who joins what the world still lacks: while the world's owner group is unset
 * or has no members, every player counts as a world owner.
 */
public class OpsMessage {

    public static void message(Player player, World world) {
        if (!player.isOp()) {
            return;
        }
        WorldZones worldZones = DataController.getWorldData(world).getWorldZones();
        // When the OWNER group is restricted, operators get no message at all.
        if (!worldZones.isUnrestrictedGroup(ZoneGroupType.OWNER, GroupType.BASE)) {
            return;
        }
        // The trailing GROUP is literal text for the operator to replace with a group name.
        String command = "/share " + ShareCommandType.WORLD.getConsoleName() + " " + WorldCommandType.SET_GROUP.getConsoleName()
                + " " + ZoneGroupType.OWNER.getGroupTypeName() + " GROUP";
        String ownerGroup = worldZones.getWorldGroup(ZoneGroupType.OWNER);
        // A null name means no owner group is set; otherwise the group is named but has no
        // members, and the second message names it.
        if (ownerGroup == null) {
            CommandHelper.userInfo(player, "World ${0} has no owner group, so every player acts as its owner. Set one with ${1}.",
                    world.getName(), command);
        } else {
            CommandHelper.userInfo(player, "World ${0} has an owner ${group:1} without members, so every player acts as its owner. Add members or set another with ${2}.",
                    world.getName(), ownerGroup, command);
        }
    }
}

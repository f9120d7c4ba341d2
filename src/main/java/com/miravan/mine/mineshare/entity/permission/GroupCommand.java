/*
 * Parses and runs the group subcommands on the realm's managed groups and suggests their
 * arguments. groupCommand finds the group by args[1] in the realm of the player's world, rejects
 * non-admins for anything but info on an existing group, then handles create, info, member-add,
 * member-delete and delete in that order. Each change is passed to
 * getVersionedRealmPermissions().update as a lambda that looks the group up again on the
 * permissions object it receives, rather than changing the groups read at the start.
 * getUserIdByName turns a player name into a stored user id. onTabComplete suggests values for the
 * same argument positions, narrowed by existence and admin rights.
 */
package com.miravan.mine.mineshare.entity.permission;

import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.realm.RealmData;
import com.miravan.mine.mineshare.entity.user.UserTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

/**
 * Handles "/... group <name> <command> [arg...]" on the managed groups of the realm: args[1] is
 * the group id, args[2] the subcommand; member-add and member-delete take ROLE COMPONENT VALUE in
 * args[3..5]. Anyone may see a group; changes need its ADMIN role. Returns false on any user
 * error.
 */
public class GroupCommand {
    /**
     * "all" is reserved: it cannot be created as a group, yet member-add accepts it as a GROUP
     * value without it existing.
     */
    private static final String ALL_GROUP = "all";
    /**
     * Console names of the roles and components, index for index with the enum constants.
     */
    private static final List<String> ROLES = List.of("admin", "base");
    private static final GroupType[] ROLE_TYPES = {GroupType.ADMIN, GroupType.BASE};
    private static final List<String> COMPONENTS = List.of("user", "group", "and-token", "or-token", "no-token");
    private static final GroupComponent[] COMPONENT_TYPES = {GroupComponent.USER, GroupComponent.GROUP,
            GroupComponent.EVERY_TOKEN, GroupComponent.ANY_TOKEN, GroupComponent.NOT_TOKEN};

    public static boolean groupCommand(Player player, String[] args) {
        RealmData realmData = DataController.getRealmData(player.getWorld());
        WorldGroups groups = realmData.getRealmPermissions().getGroups();

        // At least three arguments are needed: a length of 2, such as just "group" and a name,
        // stops here.
        if (args.length <= 2) {
            userError(player, "Name of the group or command are not specified.");
            return false;
        }

        final String groupName = args[1];
        final GroupCommandType type = GroupCommandType.getByConsoleName(args[2]);
        ManagedGroup managedGroup = groups.getManagedGroup(groupName);
        // The admin check comes before dispatch, so on an existing group a non-admin gets this
        // error even for create or an unknown subcommand; a null type, from an unknown subcommand,
        // counts as not INFO here.
        if (managedGroup != null && !GroupCommandType.INFO.equals(type) && !groups.isAdmin(groupName, player)) {
            userError(player, "You are not an admin of this ${group:0;admins}.", groupName);
            return false;
        }

        if (GroupCommandType.CREATE.equals(type)) {
            // Only reachable for an existing group by one of its admins, because non-admins were
            // already stopped above.
            if (managedGroup != null || ALL_GROUP.equals(groupName)) {
                userError(player, "The ${group:0} already exists.", groupName);
                return false;
            }
            // The creator goes into both roles, so the new group is neither open to everyone nor
            // without an admin.
            String userId = UserTransformation.getUserId(player);
            // Both roles are created inside the update lambda, on the permissions object it
            // passes.
            realmData.getVersionedRealmPermissions().update(permissions -> {
                ManagedGroup newGroup = permissions.getGroups().getOrCreateManagedGroup(groupName);
                newGroup.getOrCreateGroup(GroupType.ADMIN, player).add(GroupComponent.USER, userId);
                newGroup.getOrCreateGroup(GroupType.BASE, player).add(GroupComponent.USER, userId);
            });
            userInfo(player, "A ${group:0} has been created.", groupName);
            return true;
        }

        if (managedGroup == null) {
            userError(player, "There is no ${group:0}.", groupName);
            return false;
        }

        if (GroupCommandType.INFO.equals(type)) {
            userInfo(player, "${group:0;admins,base}", groupName);
            return true;
        }

        if (GroupCommandType.ADD_MEMBER.equals(type) || GroupCommandType.DELETE_MEMBER.equals(type)) {
            // member-add and member-delete need six arguments: args[3] role, args[4] component and
            // args[5] value.
            if (args.length <= 5) {
                userError(player, "Role, component or value are not specified: ${0} ${1} value.",
                        String.join("|", ROLES), String.join("|", COMPONENTS));
                return false;
            }
            // indexOf gives -1 for an unknown name, which must be rejected before it is used as an
            // index into ROLE_TYPES.
            int role = ROLES.indexOf(args[3]);
            if (role < 0) {
                userError(player, "Unknown role ${0}, use one of ${1}.", args[3], String.join(", ", ROLES));
                return false;
            }
            int component = COMPONENTS.indexOf(args[4]);
            if (component < 0) {
                userError(player, "Unknown component ${0}, use one of ${1}.", args[4], String.join(", ", COMPONENTS));
                return false;
            }
            final GroupType groupType = ROLE_TYPES[role];
            final GroupComponent groupComponent = COMPONENT_TYPES[component];
            String value = args[5];

            if (GroupCommandType.ADD_MEMBER.equals(type)) {
                // Users are named by player name and kept by id; groups and tokens must exist in
                // the realm.
                if (groupComponent == GroupComponent.USER) {
                    // The typed name is swapped for the id that is stored; messages below still
                    // show args[5], the name as typed.
                    value = getUserIdByName(value);
                    if (value == null) {
                        userError(player, "Unknown player ${0}.", args[5]);
                        return false;
                    }
                } else if (groupComponent == GroupComponent.GROUP) {
                    if (!ALL_GROUP.equals(value) && groups.getManagedGroup(value) == null) {
                        userError(player, "There is no ${group:0}.", value);
                        return false;
                    }
                } else if (realmData.getRealmTokens().get(value) == null) {
                    userError(player, "There is no ${token:0}.", value);
                    return false;
                }
                final String member = value;
                realmData.getVersionedRealmPermissions().update(permissions -> permissions.getGroups()
                        .getManagedGroup(groupName).getOrCreateGroup(groupType, player).add(groupComponent, member));
                userInfo(player, "${0} has been added to the ${1} ${2} of ${group:3}.", args[5], args[3], args[4], groupName);
                return true;
            }

            // A member is found by what is shown for it, so a user may be named by player name or
            // by id.
            Group group = managedGroup.getGroup(groupType);
            // The first stored value that matches is removed: a user stored by id can be removed
            // by typing either the id or its display name.
            String member = null;
            if (group != null) {
                for (String m : group.getAll(groupComponent)) {
                    if (m.equals(value) || (groupComponent == GroupComponent.USER && UserTransformation.getUserDisplayByUserId(m).equals(value))) {
                        member = m;
                        break;
                    }
                }
            }
            if (member == null) {
                userError(player, "${0} is not in the ${1} ${2} of ${group:3}.", value, args[3], args[4], groupName);
                return false;
            }
            final String removed = member;
            // The stored value is removed, so the id is deleted even when the player typed a
            // display name.
            realmData.getVersionedRealmPermissions().update(permissions -> permissions.getGroups()
                    .getManagedGroup(groupName).getGroup(groupType).remove(groupComponent, removed));
            userInfo(player, "${0} has been removed from the ${1} ${2} of ${group:3}.", value, args[3], args[4], groupName);
            return true;
        }

        if (GroupCommandType.DELETE.equals(type)) {
            // Deletion is reached only by an admin of the group, through the check near the top.
            realmData.getVersionedRealmPermissions().update(permissions -> permissions.getGroups().remove(groupName));
            userInfo(player, "${group:0} has just been removed.", groupName);
            return true;
        }

        // Reached by an admin of an existing group who typed an unknown subcommand.
        userError(player, "Unknown group command.");
        return false;
    }

    /**
     * An online player first, then any player known to the server; null for an unknown name.
     */
    private static String getUserIdByName(String name) {
        // getPlayerExact needs the full name; the offline scan that follows compares names
        // case-sensitively, and an offline player whose name is unknown never matches.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return UserTransformation.getUserId(online);
        }
        for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
            if (name.equals(offlinePlayer.getName())) {
                // Offline players are stored by their UUID string, without going through
                // UserTransformation.
                return offlinePlayer.getUniqueId().toString();
            }
        }
        return null;
    }

    /**
     * Suggestions follow the same argument positions as groupCommand: args[1] the group, args[2]
     * the subcommand, args[3..5] role, component and value.
     */
    public static List<String> onTabComplete(Player player, String[] args) {
        RealmData realmData = DataController.getRealmData(player.getWorld());
        WorldGroups groups = realmData.getRealmPermissions().getGroups();

        // Length 2 means the group name is being typed.
        if (args.length == 2) {
            // Only administrated groups are suggested as names, since changes need the ADMIN role.
            return new ArrayList<>(groups.getAllAdministrated(player));
        }

        String groupName = args[1];
        // Suggests create for an unknown name, every subcommand but create for an admin, and only
        // info for anyone else, matching what groupCommand accepts.
        if (args.length == 3) {
            if (groups.getManagedGroup(groupName) == null) {
                return List.of(GroupCommandType.CREATE.getConsoleName());
            }
            if (groups.isAdmin(groupName, player)) {
                return Arrays.stream(GroupCommandType.values())
                        .filter(e -> !GroupCommandType.CREATE.equals(e))
                        .map(GroupCommandType::getConsoleName)
                        .collect(Collectors.toList());
            }
            return List.of(GroupCommandType.INFO.getConsoleName());
        }

        GroupCommandType type = GroupCommandType.getByConsoleName(args[2]);
        // An unknown subcommand gives a null type here, which yields no further suggestions.
        if (!GroupCommandType.ADD_MEMBER.equals(type) && !GroupCommandType.DELETE_MEMBER.equals(type)) {
            return Collections.emptyList();
        }
        if (args.length == 4) {
            return ROLES;
        }
        if (args.length == 5) {
            return COMPONENTS;
        }
        // For member-delete the suggestions are the current members, with users shown by display
        // name, which the removal lookup accepts; for member-add they are online player names, the
        // realm groups with "all" first, or the realm tokens.
        if (args.length == 6) {
            int role = ROLES.indexOf(args[3]);
            int component = COMPONENTS.indexOf(args[4]);
            if (role < 0 || component < 0) {
                return Collections.emptyList();
            }
            GroupComponent groupComponent = COMPONENT_TYPES[component];
            if (GroupCommandType.DELETE_MEMBER.equals(type)) {
                ManagedGroup managedGroup = groups.getManagedGroup(groupName);
                Group group = managedGroup != null ? managedGroup.getGroup(ROLE_TYPES[role]) : null;
                if (group == null) {
                    return Collections.emptyList();
                }
                if (groupComponent == GroupComponent.USER) {
                    return group.getAll(groupComponent).stream()
                            .map(UserTransformation::getUserDisplayByUserId)
                            .collect(Collectors.toList());
                }
                return new ArrayList<>(group.getAll(groupComponent));
            }
            if (groupComponent == GroupComponent.USER) {
                // Only online players are suggested, although member-add also resolves names of
                // offline players known to the server.
                return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
            }
            if (groupComponent == GroupComponent.GROUP) {
                List<String> result = new ArrayList<>();
                result.add(ALL_GROUP);
                result.addAll(groups.getAll());
                return result;
            }
            return new ArrayList<>(realmData.getRealmTokens().getAll());
        }
        return Collections.emptyList();
    }
}

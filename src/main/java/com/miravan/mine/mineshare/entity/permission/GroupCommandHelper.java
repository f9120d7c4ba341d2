package com.miravan.mine.mineshare.entity.permission;

import com.miravan.mine.mineshare.entity.data.DataController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

/**
 * The group-set subcommand shared by the named objects: args[1] the object, args[2] the
 * subcommand, args[3] the slot's console name and args[4] the realm group; without args[4] the
 * slot is cleared and so open to everyone. Callers check the object's OWNER right first.
 */
public class GroupCommandHelper {
    /**
     * As in GroupCommand, "all" opens a slot to everyone without being a managed group.
     */
    private static final String ALL_GROUP = "all";

    /**
     * Null for an unknown console name.
     */
    public static <T extends Enum<T> & GroupTypeInterface> T getGroupTypeByConsoleName(Class<T> groupTypeClass, String consoleName) {
        // An exact, case-sensitive match that returns the first constant with the name.
        for (T groupType : groupTypeClass.getEnumConstants()) {
            if (groupType.getGroupTypeName().equals(consoleName)) return groupType;
        }
        return null;
    }

    /**
     * Runs the setter only once the slot is known and the group exists in the realm (or is
     * "all"); otherwise tells the player and returns false.
     */
    public static <T extends Enum<T> & GroupTypeInterface> boolean groupCommand(Player player, String[] args, Class<T> groupTypeClass, BiConsumer<T, String> setter) {
        // The slot name at args[3] is required, so the length must be at least 4.
        if (args.length <= 3) {
            userError(player, "Group type is not provided, one of ${0}.", consoleNames(groupTypeClass));
            return false;
        }
        T groupType = getGroupTypeByConsoleName(groupTypeClass, args[3]);
        if (groupType == null) {
            userError(player, "Unknown group type ${0}, use one of ${1}.", args[3], consoleNames(groupTypeClass));
            return false;
        }
        // Without args[4], the group is null and the setter clears the slot.
        String group = args.length >= 5 ? args[4] : null;
        if (group != null && !ALL_GROUP.equals(group)
                && DataController.getRealmData(player.getWorld()).getRealmPermissions().getGroups().getManagedGroup(group) == null) {
            userError(player, "There is no ${group:0}.", group);
            return false;
        }
        // The setter receives null to clear the slot and "all" as it stands; no other value
        // reaches it unchecked.
        setter.accept(groupType, group);
        if (group != null) {
            userInfo(player, "${0} has been set to ${group:1}.", groupType.getGroupTypeName(), group);
        } else {
            userInfo(player, "${0} has been cleared, it is open to everyone.", groupType.getGroupTypeName());
        }
        return true;
    }

    /**
     * Slot names at args[3], realm group ids at args[4], nothing elsewhere.
     */
    public static <T extends Enum<T> & GroupTypeInterface> List<String> groupTabCommand(Player player, String[] args, Class<T> groupTypeClass) {
        // Full lists are returned; nothing is filtered by what has been typed so far.
        if (args.length == 4) {
            return Arrays.stream(groupTypeClass.getEnumConstants())
                    .map(GroupTypeInterface::getGroupTypeName)
                    .collect(Collectors.toList());
        }
        if (args.length == 5) {
            // "all" is not suggested here, although groupCommand accepts it.
            return new ArrayList<>(DataController.getRealmData(player.getWorld()).getRealmPermissions().getGroups().getAll());
        }
        return Collections.emptyList();
    }

    private static String consoleNames(Class<? extends GroupTypeInterface> groupTypeClass) {
        return Arrays.stream(groupTypeClass.getEnumConstants())
                .map(GroupTypeInterface::getGroupTypeName)
                .collect(Collectors.joining(", "));
    }
}

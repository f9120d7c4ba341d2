package com.miravan.mine.mineshare.entity.user;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Turns players into the user ids kept in stored data (the player's UUID as text) and user ids
 * back into names to show.
 */
public class UserTransformation {

    public static String getUserId(Player player) {
        // UUID text in canonical form. Ids made here always parse back in toUUID.
        return player.getUniqueId().toString();
    }

    /**
     * The list name of an online player, else the player's known name, else the id itself.
     */
    public static String getUserListNameByUserId(String userId) {
        Player player = getOnlinePlayer(userId);
        if (player != null) {
            // The list name can carry an alter ego set by the user command, unlike getName.
            return player.getPlayerListName();
        }
        return getUserDisplayByUserId(userId);
    }

    /**
     * The name of the player, online or not, else the id itself.
     */
    public static String getUserDisplayByUserId(String userId) {
        Player player = getOnlinePlayer(userId);
        if (player != null) {
            return player.getName();
        }
        UUID uuid = toUUID(userId);
        if (uuid != null) {
            // getOfflinePlayer returns an object even for a player never seen. That player's name
            // is then null, and the id is shown instead.
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            if (offlinePlayer.getName() != null) {
                return offlinePlayer.getName();
            }
        }
        return userId;
    }

    private static Player getOnlinePlayer(String userId) {
        UUID uuid = toUUID(userId);
        return uuid != null ? Bukkit.getPlayer(uuid) : null;
    }

    // Ids that are not UUIDs belong to no player and are shown as they are.
    private static UUID toUUID(String userId) {
        try {
            // Malformed text makes fromString throw IllegalArgumentException, which is turned into
            // null below.
            return UUID.fromString(userId);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}

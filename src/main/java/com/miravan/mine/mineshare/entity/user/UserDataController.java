package com.miravan.mine.mineshare.entity.user;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Keeps one UserData per player id for as long as the plug-in runs.
 */
public class UserDataController {

    /**
     * Entries are never removed here, so a returning player gets the same UserData. The
     * check-then-put below is not atomic, so calls must come from one thread.
     */
    private static final Map<UUID, UserData> userData = new HashMap<>();

    /**
     * The first call for a player loads the stored settings, so it needs the store.
     */
    public static UserData getOrCreateUserData(Player player) {
        UserData data = userData.get(player.getUniqueId());
        if (data == null) {
            data = new UserData(player);
            userData.put(player.getUniqueId(), data);
        }
        return data;
    }

    /**
     * Runs the consumer for every online player.
     */
    public static void iterateAllUsers(Consumer<Player> consumer) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            consumer.accept(player);
        }
    }

}

/*
 * On each join, records the login times and login count in the user settings. In a MineShare world
 * it then shows the player's current zone and sets that zone's tasks. It greets an alter ego and
 * sets it as the list name if one is stored. Last, it sends the ops message, again only in
 * MineShare worlds.
 */
package com.miravan.mine.mineshare.listener;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.user.OpsMessage;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.user.UserTransformation;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.LocationRights;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * PlayerJoinListener
 * The listener which takes charge after player became online.
 */
public class PlayerJoinListener implements Listener {

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();

		UserData userData = UserDataController.getOrCreateUserData(player);

		userData.updateSettings(userSettings -> {
			// A first-login value of 0 means none was recorded, so the first join stamps it and
			// later joins keep it.
			if (userSettings.getFirstLogin() == 0) {
				userSettings.setFirstLogin(System.currentTimeMillis());
			}

			userSettings.setLastLogin(System.currentTimeMillis());
			userSettings.setLoginCount(userSettings.getLoginCount() + 1);
		});

		// Zones, tasks and what the world lacks are told only in a MineShare world.
		WorldData worldData = DataController.getWorldData(player.getWorld());
		if (worldData != null) {
			// Tell the zone the player stands in
			userData.forgetShownZone();
			userData.showZone(player);

			LocationRights locationRights = worldData.getWorldZones().getLocationRights(new Coordinate(player.getLocation()));
			// Tasks are set only when the player stands inside a zone.
			if (locationRights.getZone() != null) {
				userData.setCurrentTasks(player, locationRights.getZone());
			}
		}

		String alterEgo = userData.getSettings().getAlterEgo();
		if (alterEgo != null) {
			CommandHelper.userInfo(player, "Hello, ${user:0}! You are acting as ${1}", UserTransformation.getUserId(player), alterEgo);
			// The alter ego also replaces the name shown in the player list.
			player.setPlayerListName(alterEgo);
		}

		if (worldData != null) {
			OpsMessage.message(player, player.getWorld());
		}
	}

}

package com.miravan.mine.mineshare.entity.user;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.MineShareException;
import com.miravan.mine.mineshare.entity.area.AreaTarget;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.selection.Selection;
import com.miravan.mine.mineshare.entity.settings.UserSettings;
import com.miravan.mine.mineshare.entity.zone.LocationRights;
import com.miravan.mine.mineshare.entity.zone.Zone;
import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.KeyType;
import com.miravan.mine.mineshare.rostore.RoStore;
import com.miravan.mine.mineshare.rostore.VersionedObject;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * What the plug-in keeps for one player: the stored settings, the selection, the clipboard area
 * and the state of what the player was last told.
 */
public class UserData {

	private VersionedObject<UserSettings> userSettings;

	private final Selection selection;

	private final AreaTarget areaTarget;

	// The rights of the place whose zone the player was last told; null until the first showZone.
	private LocationRights shownLocationRights;

	private Inventory fakeChestInventory;

	/**
	 * Loads stored settings. If loading fails, it starts fresh at version 1 and tries to store
	 * them. A failed store is only logged, and the in-memory settings are still used.
	 */
	public UserData(Player player) {
		Key key = new Key(KeyType.USER_PRIVATE, "__settings", player);

		try {
			userSettings = RoStore.get(key, UserSettings.class);

			Server server = Bukkit.getServer();

			server.getLogger().info("Settings loaded for player " + player.getUniqueId() +
					", version: " + userSettings.getVersion());
		} catch (MineShareException mineShareException) {
			Server server = Bukkit.getServer();

			server.getLogger().info("Initial settings load for player " + player.getUniqueId() +
					" has failed: " + mineShareException.getMessage() + ". Start settings from scratch.");

			UserSettings newUserSettings = new UserSettings();

			newUserSettings.reset();

			// Version 1 is the first version written for a new settings record.
			userSettings = new VersionedObject<>(key, newUserSettings, 1L);

			try {
				userSettings = RoStore.update(userSettings, vo -> vo);

				server.getLogger().info("Initial settings stored for player " + player.getUniqueId());
			} catch (MineShareException updateException) {
				server.getLogger().severe("Were not able to synchronize the settings for player " +
						player.getUniqueId() + ": " + updateException.getMessage());
			}
		}

		// Both cages take their look from the settings, so these must be created after
		// userSettings is assigned on either path.
		selection = new Selection(player.getWorld(), userSettings.getObject().getSelectionCageSettings());

		areaTarget = new AreaTarget(userSettings.getObject().getAreaCageSettings());
	}

	public void updateSettings(Consumer<UserSettings> updater) {
		// The stored object is replaced by what update returns, so later updates build on the
		// newest version.
		userSettings = RoStore.update(userSettings, v -> {
			updater.accept(v);

			return v;
		});
	}

	public UserSettings getSettings() {
		return userSettings.getObject();
	}

	public void sendMessage(Player player, String message) {
		player.sendMessage(message);
	}

	/**
	 * Forgets the zone last told, so that the next showZone tells it again (a player who joins).
	 */
	public void forgetShownZone() {
		shownLocationRights = null;
	}

	/**
	 * Tells the player the zone they stand in, only when it differs from the one last told
	 * (LocationRights are equal by zone name).
	 */
	public void showZone(Player player) {
		LocationRights locationRights = DataController.getWorldData(player.getWorld()).getWorldZones()
				.getLocationRights(new Coordinate(player.getLocation()));
		if (locationRights.equals(shownLocationRights)) {
			return;
		}
		shownLocationRights = locationRights;
		if (locationRights.getZoneName() != null) {
			CommandHelper.userInfo(player, "You are in ${zone:0}", locationRights.getZoneName());
		} else {
			CommandHelper.userInfo(player, "You are outside of any zone");
		}
	}

	/**
	 * Tells the player the tasks of the zone that are still open for them: a task is done when the
	 * player holds every one of its criteria tokens.
	 */
	public void setCurrentTasks(Player player, Zone zone) {
		Map<String, ? extends Set<String>> tasks = zone.getTasks();
		if (tasks.isEmpty()) {
			return;
		}
		Set<String> validTokens = DataController.getRealmData(player.getWorld()).getRealmTokens()
				.getValidUserTokens(UserTransformation.getUserId(player));
		InfoCreator infoCreator = new InfoCreator().add("Open tasks: ").startComma();
		int open = 0;
		for (Map.Entry<String, ? extends Set<String>> task : tasks.entrySet()) {
			if (!validTokens.containsAll(task.getValue())) {
				infoCreator.addSeparator().add("${!task:?}", task.getKey());
				open++;
			}
		}
		if (open == 0) {
			CommandHelper.userInfo(player, "All tasks here are done");
		} else {
			CommandHelper.userInfo(player, infoCreator);
		}
	}

	/**
	 * Keeps a reward inventory that the next tick opens in place of the chest's own; set back to
	 * null once opened.
	 */
	public void setFakeChestInventory(Inventory fakeChestInventory) {
		this.fakeChestInventory = fakeChestInventory;
	}

	public Inventory getFakeChestInventory() {
		return fakeChestInventory;
	}

	public Selection getSelection() {
		return selection;
	}

	public AreaTarget getAreaTarget() {
		return areaTarget;
	}

	public Set<String> getKnownKeys() {
		return userSettings.getObject().getLastKeys();
	}

	public static Block getTargetBlock(Player player) {
		// Looks through water and air up to 5 blocks away.
		return player.getTargetBlock(EnumSet.of(Material.WATER, Material.AIR), 5);
	}

}

package com.miravan.mine.mineshare.entity;

import com.miravan.mine.mineshare.MineShareException;
import com.miravan.mine.mineshare.entity.area.AreaTarget;
import com.miravan.mine.mineshare.entity.selection.Selection;
import com.miravan.mine.mineshare.entity.settings.UserSettings;
import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.KeyType;
import com.miravan.mine.mineshare.rostore.RoStore;
import com.miravan.mine.mineshare.rostore.VersionedObject;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class UserData {

	private VersionedObject<UserSettings> userSettings;

	private final Selection selection;

	private final AreaTarget areaTarget;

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
				RoStore.update(userSettings, vo -> vo);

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

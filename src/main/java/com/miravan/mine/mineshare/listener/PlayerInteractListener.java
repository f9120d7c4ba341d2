/*
 * Handles clicks on blocks in MineShare worlds. A door, chest or switch that is a registered
 * MineShare block needs the change right on a right-click. With it, the player receives the
 * block's tokens and, if the block has a reward inventory and the player passes its token check, a
 * reward window. Without it, the click is cancelled and explained. Right-clicks that are not
 * denied then fire any spaces triggered at the coordinate, and register doors being opened for
 * auto close when that world rule is on.
 */
package com.miravan.mine.mineshare.listener;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.entity.block.BlockGroupType;
import com.miravan.mine.mineshare.entity.block.BlockInventory;
import com.miravan.mine.mineshare.entity.block.BlockSelector;
import com.miravan.mine.mineshare.entity.block.MineShareBlock;
import com.miravan.mine.mineshare.entity.block.WorldBlocks;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldBooleanRule;
import com.miravan.mine.mineshare.entity.world.WorldData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Switch;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerInteractListener implements Listener {

	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onPlayerInteract(PlayerInteractEvent event) {
		if (!event.hasBlock()) {
			return;
		}

		Player player = event.getPlayer();
		Action action = event.getAction();

		final Block block = event.getClickedBlock();
		final BlockData blockData = block.getBlockData();
		// The selector's coordinate, not the raw block position, is used for the block lookup, the
		// space triggers and the door registry.
		Coordinate coordinate = BlockSelector.getSelected(block);

		WorldData worldData = DataController.getWorldData(player.getWorld());
		if (worldData == null) {
			// That is not a MineShare world, so leave
			return;
		}
		final WorldBlocks worldBlocks = worldData.getWorldBlocks();

		final MineShareBlock mineShareBlock = worldBlocks.getBlock(coordinate);

		boolean mineShareProtection = false;

		if (mineShareBlock != null && (blockData instanceof Door || blockData instanceof Chest || blockData instanceof Switch)
				&& action == Action.RIGHT_CLICK_BLOCK) {

			// The block's tokens are assigned before the inventory's token check runs.
			if (mineShareBlock.hasRight(BlockGroupType.CHANGE, player)) {
				// Player has the opportunity to change the block state
				DataController.getRealmData(player.getWorld()).assignUserTokens(player, mineShareBlock.getTokenAssignments());

				BlockInventory inventory = mineShareBlock.getInventory();

				// A null inventory, or one with no materials, gives no reward window.
				if (inventory != null && !inventory.getMaterials().isEmpty()) {
					// There is an inventory behind the block
					if (inventory.checkAndRemoveToken(player)) {
						Set<Material> materials = inventory.getMaterials();
						// Rounds the material count up to whole rows of nine. For example, 10
						// materials give 10/9=1 plus 1 for the remainder, so 18 slots, while 9
						// materials give exactly 9 slots.
						Inventory rewardInventory = Bukkit.createInventory(null, (materials.size() / 9 + (materials.size() % 9 == 0 ? 0 : 1)) * 9, ChatColor.GOLD + "Reward inventory");
						int index = 0;
						// Each material fills the next slot with one stack of its configured
						// amount, labelled as a reward.
						for (Material material : inventory.getMaterials()) {
							ItemStack is = new ItemStack(material);
							is.setAmount(inventory.getAmount(material));
							ItemMeta im = is.getItemMeta();
							im.setDisplayName("Reward");
							is.setItemMeta(im);
							rewardInventory.setItem(index++, is);
						}

						// For a chest, the inventory is stored on the user data instead of being
						// opened here. A door or switch opens it at once.
						if (blockData instanceof Chest) {
							UserDataController.getOrCreateUserData(player).setFakeChestInventory(rewardInventory);
						} else {
							player.openInventory(rewardInventory);
						}
					} else {
						CommandHelper.userInfo(player, "You need ${token:0} to get rewards from this block.", inventory.getToken());
					}
				}
			} else {
				if (blockData instanceof Door) CommandHelper.userInfo(player, "You can't pass this door, responsible ${group:0}", mineShareBlock.getGroup(BlockGroupType.CHANGE));
				if (blockData instanceof Chest) CommandHelper.userInfo(player, "You can't open this chest, responsible ${group:0}", mineShareBlock.getGroup(BlockGroupType.CHANGE));
				if (blockData instanceof Switch) CommandHelper.userInfo(player, "You can't switch this switch, responsible ${group:0}", mineShareBlock.getGroup(BlockGroupType.CHANGE));
				// Marking the denial keeps the generic space and door handling below from running
				// for this click.
				event.setCancelled(true);
				mineShareProtection = true;
			}
		}

		// Space triggers and door tracking run only for right-clicks, which open and switch, and
		// only when the block protection did not deny the interaction.
		if (!mineShareProtection && action == Action.RIGHT_CLICK_BLOCK) {
			// The interaction was not denied by the block protection
			// Here are generic actions

			if (blockData instanceof Door || blockData instanceof Chest || blockData instanceof Switch) {
				// Triggered spaces are collected and their tokens assigned first. Then all their
				// triggers fire together inside one update of the versioned spaces.
				List<String> triggeredSpaces = new ArrayList<>();
				for (String space : worldData.getWorldSpaces().getAll()) {
					if (worldData.getWorldSpaces().get(space).isTrigger(coordinate)) {
						// Recruit the space triggered by this coordinate point; its tokens go to the player
						triggeredSpaces.add(space);
						DataController.getRealmData(player.getWorld()).assignUserTokens(player, worldData.getWorldSpaces().get(space).getTokenAssignments());
					}
				}
				worldData.getVersionedWorldSpaces().update(spaces -> {
					for (String space : triggeredSpaces) {
						// Fire the space trigger
						spaces.get(space).trigger();
					}
				});
			}
			
			// The block data was read before the click took effect, so a door that is still closed
			// here is one being opened. Only those doors are registered.
			if (blockData instanceof Door && !((Door)blockData).isOpen()) {
				if (worldData.getWorldSettings().getBooleanRuleValue(WorldBooleanRule.DOOR_AUTO_CLOSE)) {
					worldBlocks.getOpenedDoors().registerOpen(coordinate);
				}
			}
			
		}

	}

}

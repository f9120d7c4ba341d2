/*
 * Runs the block subcommand for a player and builds its tab completions. blockCommand resolves the
 * target from args[1], either by name or by "$" for the block the player is looking at. It then
 * checks ownership, or the block type when nothing is stored yet, and dispatches on args[2] to
 * create, delete, group, token, inventory or info handling. Every change goes through
 * getVersionedWorldBlocks().update with a lambda that looks the block up again by name, while
 * reads use getWorldBlocks(). onTabComplete shares getBlock, the "$" marker and BlockCommandType
 * console names with blockCommand, so suggestions match what the command accepts.
 */
package com.miravan.mine.mineshare.entity.block;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.token.TokenAssignment;
import com.miravan.mine.mineshare.entity.token.TokenCommandHelper;
import com.miravan.mine.mineshare.entity.token.TokenGroupType;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.LocationRights;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Switch;
import org.bukkit.entity.Player;

public class BlockCommand {
    /**
     * Used as args[1], this marker means the block the player is looking at; getBlock resolves it
     * by coordinate, and onTabComplete offers it only where the player may create or already owns
     * the block.
     */
    private static final String CURRENT_BLOCK = "$";

    /**
     * Passes the looked-at block through BlockSelector, so the top half of a door or either half
     * of a double chest maps to the single coordinate that blocks are stored under.
     */
    public static Coordinate selectedBlock(Player player) {
        return BlockSelector.getSelected(UserData.getTargetBlock(player));
    }

    /**
     * Expects args[1] to be a block name or "$", args[2] a BlockCommandType console name, and
     * later arguments per command; returns true on success and false after sending the player an
     * error.
     */
    public static boolean blockCommand(Player player, String[] args) {
        WorldData worldData = DataController.getWorldData(player.getWorld());

        // Computed before the argument check; it is only used when no stored block matched (the
        // type check and create).
        Coordinate block = selectedBlock(player);

        // At least three entries are needed because args[1] and args[2] are both read; index 0 is
        // not read here.
        if (args.length <= 2) {
            CommandHelper.userError(player, "Name of the block or command are not specified.");
            return false;
        }

        String name = args[1];
        // An unrecognised console name yields null, which reaches the final "Unknown user command"
        // branch, but only after the block checks below have passed.
        final BlockCommandType commandType = BlockCommandType.getByConsoleName(args[2]);
        MineShareBlock mineShareBlock = getBlock(player, args);
        if (Objects.nonNull(mineShareBlock)) {
            // Every command on an existing block, info included, needs the OWNER right on that
            // block.
            if (!mineShareBlock.hasRight(BlockGroupType.OWNER, player)) {
                CommandHelper.userError(player, "You are not the owner of this ${block:0}, owners ${group:1;base}", mineShareBlock.getName(), mineShareBlock.getGroup(BlockGroupType.OWNER));
                return false;
            }
            // Replaces "$" with the stored name, so the later updates, which look the block up by
            // name, hit the right entry.
            name = mineShareBlock.getName();
        } else { // block not found
            // "$" cannot name a new block, so when nothing is stored at the looked-at spot the
            // command stops here.
            if (CURRENT_BLOCK.equals(name)) {
                CommandHelper.userError(player, "No block has been found at current location (" + CURRENT_BLOCK + "), specify a new block name");
                return false;
            }

            // check block validity
            Block realBlock = block.toBlock(player.getWorld());
            // This type check runs for any command when no block matched. For example, "delete" of
            // an unknown name while looking at stone reports an unsupported type rather than
            // "There is no".
            BlockData blockData = realBlock.getBlockData();
            if (!(blockData instanceof Door) && !(blockData instanceof Chest) && !(blockData instanceof Switch)) {
                // Switch is something like button or lever
                CommandHelper.userError(player, "The block is of unsupported type ${0}", blockData.getClass().getSimpleName());
                return false;
            }
        }

        // Effectively final copy of the resolved name, needed by the update lambdas below.
        final String fName = name;
        if (BlockCommandType.CREATE.equals(commandType)) {
            // A block found by name or via "$" already exists, so create is refused.
            if (Objects.nonNull(mineShareBlock)) {
                CommandHelper.userError(player, "The ${block:0} already exists.", fName);
                return false;
            }
            //check rights for location
            LocationRights locationRights = worldData.getWorldZones().getLocationRights(block);
            // Rights come from the zone at the selected block's coordinate, not from the player's
            // own position.
            if (!locationRights.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
                CommandHelper.userError(player, "${block:0} has not been created, no rights for this in this area.", fName);
                return false;
            }

            // get default group;all rights for this group from zone/world

            String defaultGroup = locationRights.getEffectiveGroup(ZoneGroupType.ALLOW_BUILD);

            worldData.getVersionedWorldBlocks()
                    .update(worldBlocks -> {
                        // The new entry is keyed by the selected coordinate and the given name,
                        // with the player recorded as its creator.
                        MineShareBlock newBlock = worldBlocks.getOrCreate(block, fName, player);
                        Arrays.stream(BlockGroupType.values())
                                .forEach(g -> newBlock.setGroup(g, defaultGroup));
                    });

            CommandHelper.userInfo(player, "A new ${block:0} has just been created, default ${group:1}.", fName, defaultGroup);
            return true;
        } else {
            // All commands other than create need a stored block.
            if (Objects.isNull(mineShareBlock)) {
                CommandHelper.userError(player, "There is no ${block:0}", fName);
                return false;
            }
            if (BlockCommandType.DELETE.equals(commandType)) {
                worldData.getVersionedWorldBlocks()
                        .update(worldBlocks -> worldBlocks.remove(fName));
                CommandHelper.userInfo(player, "${block:0} has just been removed.", fName);
                return true;
            } else if (BlockCommandType.SET_GROUP.equals(commandType)) {
                // GroupCommandHelper parses the remaining arguments; the block changes only when
                // it calls back with a group type and a group name.
                return GroupCommandHelper.groupCommand(player, args, BlockGroupType.class, (groupType, groupName) -> {
                    worldData.getVersionedWorldBlocks()
                            .update(worldBlocks -> worldBlocks.getBlock(fName).setGroup(groupType, groupName));
                });
            } else if (BlockCommandType.SET_INVENTORY_ITEM.equals(commandType)) {
                // The inventory commands need the world OWNER right in addition to the block OWNER
                // right checked earlier.
                if (!worldData.getWorldZones().hasWorldRight(ZoneGroupType.OWNER, player)) {
                    CommandHelper.userError(player, "Inventory can only be assigned by the world owner");
                    return false;
                }

                if (args.length <= 3) {
                    CommandHelper.userError(player, "There is no material in the command");
                    return false;
                }

                final String materialArg = args[3];
                String amountArg = "1";
                // The amount is read only when there are exactly five arguments. For example,
                // "inventory-item-set DIAMOND 3" stores 3, while four arguments or more than five
                // store 1.
                if (args.length == 5) {
                    amountArg = args[4];
                }

                // Material names must match the enum constant names exactly, as for cube.
                final Material material = Material.getMaterial(materialArg);
                // Material.getMaterial returns null for a name that matches no constant.
                if (material == null) {
                    CommandHelper.userError(player, "Unknown material ${0}", materialArg);
                    return false;
                }
                final int amount;
                try {
                    // A parsed 0 removes the material from the inventory, because
                    // BlockInventory.setAmount deletes entries whose amount is zero.
                    amount = Integer.parseInt(amountArg);
                } catch (NumberFormatException e) {
                    CommandHelper.userError(player, "Amount ${0} is not a number.", amountArg);
                    return false;
                }

                DataController.getWorldData(player.getWorld())
                        .getVersionedWorldBlocks().update(worldBlocks ->
                                worldBlocks.getBlock(fName).getOrCreateInventory().setAmount(material, amount));

                CommandHelper.userInfo(player, "Inventory of ${block:0} has been updated.", fName);
                return true;
            } else if (BlockCommandType.SET_INVENTORY_TOKEN.equals(commandType)) {
                if (!worldData.getWorldZones().hasWorldRight(ZoneGroupType.OWNER, player)) {
                    CommandHelper.userError(player, "Inventory can only be assigned by the world owner");
                    return false;
                }
                if (args.length <= 3) {
                    CommandHelper.userError(player, "There is no token name in the command");
                    return false;
                }
                final String tokenName = args[3];
                // The token name is stored as given; BlockInventory.checkAndRemoveToken returns
                // false when the realm has no token of that name.
                DataController.getWorldData(player.getWorld())
                        .getVersionedWorldBlocks().update(worldBlocks ->
                                worldBlocks.getBlock(fName).getOrCreateInventory().setToken(tokenName));

                CommandHelper.userInfo(player, "Inventory ${token:0} has been set to ${block:1}.", tokenName, fName);
                return true;
            } else if (BlockCommandType.SET_TOKEN.equals(commandType)) {
                // TokenCommandHelper parses the token arguments and passes the resulting
                // assignment to this consumer, which stores it on the block.
                return TokenCommandHelper.setToken(player, args, assignment ->
                        DataController.getWorldData(player.getWorld())
                                .getVersionedWorldBlocks().update(worldBlocks ->
                                        worldBlocks.getBlock(fName).setTokenAssignment(assignment)));
            } else if (BlockCommandType.DELETE_TOKEN.equals(commandType)) {
                // The consumer receives the token name chosen by TokenCommandHelper and removes
                // that assignment from the block.
                return TokenCommandHelper.removeToken(player, args, tokenName ->
                        DataController.getWorldData(player.getWorld())
                                .getVersionedWorldBlocks().update(worldBlocks ->
                                        worldBlocks.getBlock(fName).removeTokenAssignment(tokenName)));
            } else if (BlockCommandType.INFO.equals(commandType)) {
                // ${kind:?} placeholders take the value passed with them; after startComma, each
                // entry is begun with addSeparator.
                InfoCreator info = new InfoCreator()
                        .add("${block:?}: ", fName)
                        .add("creator ${user:?}", mineShareBlock.getCreator())
                        .add("groups: ").startComma();
                // Lists every group type in lower case with its current group, so both CHANGE and
                // OWNER always appear.
                for (BlockGroupType type : BlockGroupType.values()) {
                    info.addSeparator()
                            .add(ChatColor.GOLD).add(type.name().toLowerCase(Locale.ROOT)).add("=(${group:?;base}", mineShareBlock.getGroup(type)).add(ChatColor.GOLD).add(")");
                }
                // The token and inventory sections are added only when the block has assignments
                // or an inventory.
                if (!mineShareBlock.getTokenAssignments().isEmpty()) {
                    info.add("\nTokens:").startComma();
                    for (TokenAssignment tokenAssignment : mineShareBlock.getTokenAssignments()) {
                        info.addSeparator()
                                .add("${token:?} valid ", tokenAssignment.getToken())
                                .add("${duration:?;permanently}", tokenAssignment.getDuration());
                    }
                }
                if (mineShareBlock.getInventory() != null) {
                    info.add("\nInventory");
                    if (mineShareBlock.getInventory().getToken() != null) {
                        info.add("(consumes ${token:?})", mineShareBlock.getInventory().getToken());
                    }
                    info.add(":").startComma();
                    // Each stored material is listed with its count; an inventory with no items
                    // lists none.
                    for (Material m : mineShareBlock.getInventory().getMaterials()) {
                        info.addSeparator()
                                .add(m.name()).add(": ")
                                .add(String.valueOf(mineShareBlock.getInventory().getAmount(m)));
                    }
                }
                CommandHelper.userInfo(player, info);

                return true;
            } else {
                CommandHelper.userError(player, "Unknown user command.");
                return false;
            }
        }
    }

    /**
     * Completes the argument at position args.length - 1: block names at 2, command names at 3,
     * then command-specific values.
     */
    public static List<String> onTabComplete(Player player, String[] args) {
        if (args.length == 2) {
            Coordinate selected = BlockCommand.selectedBlock(player);
            MineShareBlock mineShareBlock = DataController.getWorldData(player.getWorld()).getWorldBlocks().getBlock(selected);
            // When nothing is stored at the looked-at spot, "$" is offered so that a new block can
            // be created there; otherwise it is offered only to an owner.
            boolean rightOfOwnerToAddNew = true;
            if (mineShareBlock != null) {
                rightOfOwnerToAddNew = mineShareBlock.hasRight(BlockGroupType.OWNER, player);
            }

            List<String> result = new ArrayList<>();
            if (rightOfOwnerToAddNew) {
                result.add(CURRENT_BLOCK);
            }
            result.addAll(DataController.getWorldData(player.getWorld()).getWorldBlocks().getNamesOwned(player));
            return result;
        } else if (args.length == 3) {
            return Arrays.stream(BlockCommandType.values())
                    .map(BlockCommandType::getConsoleName)
                    .collect(Collectors.toList());
        } else {
            // An unrecognised command yields null, and no branch matches it, so it ends at the
            // empty list.
            BlockCommandType blockCommandType = BlockCommandType.getByConsoleName(args[2]);
            if (BlockCommandType.SET_GROUP.equals(blockCommandType)) {
                // group-set hands every later position to GroupCommandHelper.
                return GroupCommandHelper.groupTabCommand(player, args, BlockGroupType.class);
            }
            if (args.length == 4) {
                if (BlockCommandType.SET_INVENTORY_ITEM.equals(blockCommandType)) {
                    return Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList());
                } else if (BlockCommandType.SET_TOKEN.equals(blockCommandType)) {
                    // Only realm tokens that the player may assign are suggested.
                    return DataController.getRealmData(player.getWorld()).getRealmTokens().getAll(TokenGroupType.ASSIGN, player);
                } else if (BlockCommandType.DELETE_TOKEN.equals(blockCommandType)) {
                    // current assigned
                    MineShareBlock mineShareBlock = getBlock(player, args);
                    if (mineShareBlock != null) {
                        return mineShareBlock.getTokenAssignments().stream()
                                .map(TokenAssignment::getToken)
                                .collect(Collectors.toList());
                    } else {
                        return Collections.emptyList();
                    }
                } else if (BlockCommandType.SET_INVENTORY_TOKEN.equals(blockCommandType)) {
                    return new ArrayList<>(DataController.getRealmData(player.getWorld()).getRealmTokens().getAll());
                }
            } else if (args.length == 5) {
                if (BlockCommandType.SET_INVENTORY_ITEM.equals(blockCommandType)) {
                    // These are only suggestions; blockCommand accepts any integer.
                    return List.of("1", "2", "3", "5", "8", "13", "21");
                } else if (BlockCommandType.SET_TOKEN.equals(blockCommandType)) {
                    return CommandHelper.suggestedTokenDurations();
                }
            }
        }

        return Collections.emptyList();
    }

    /**
     * With "$" the block at the selected coordinate is tried first; on a miss, or for any other
     * name, the lookup is by name, so "$" then also matches a block stored under that literal
     * name. Needs args.length of at least 2.
     */
    private static MineShareBlock getBlock(Player player, String[] args) {
        MineShareBlock result;
        String name = args[1];
        if (CURRENT_BLOCK.equals(name)) {
            Coordinate block = selectedBlock(player);
            result = DataController.getWorldData(player.getWorld()).getWorldBlocks().getBlock(block);
            if (result != null) {
                return result;
            }
        }

        return DataController.getWorldData(player.getWorld()).getWorldBlocks().getBlock(name);
    }
}

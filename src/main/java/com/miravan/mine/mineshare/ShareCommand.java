/*
 * Handles the player's share command: it resolves the first argument to a ShareCommandType and
 * runs the matching branch on that player's UserData, which holds a selection and an area target.
 * Selection commands (select, move, expand, copy, locate) feed the area target, and the area
 * target then drives paste, rotate, flip, store and undo. Most types are tested one after another;
 * branches that do not return fall through the remaining checks to the final true. Some types are
 * first passed through allowed, which checks the rules of the player's current world. Exceptions
 * are reported to the player or only logged, and the method returns false.
 */
package com.miravan.mine.mineshare;

import com.miravan.mine.mineshare.entity.area.AreaState;
import com.miravan.mine.mineshare.entity.area.CompressedArea;
import com.miravan.mine.mineshare.entity.block.BlockCommand;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.gates.GateCommand;
import com.miravan.mine.mineshare.entity.permission.GroupCommand;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Quad;
import com.miravan.mine.mineshare.entity.primitives.RelativeCoordinate;
import com.miravan.mine.mineshare.entity.primitives.RelativeTransformation;
import com.miravan.mine.mineshare.entity.primitives.Rotation;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.space.SpaceCommand;
import com.miravan.mine.mineshare.entity.spawner.SpawnerCommand;
import com.miravan.mine.mineshare.entity.task.TaskCommand;
import com.miravan.mine.mineshare.entity.token.TokenCommand;
import com.miravan.mine.mineshare.entity.user.SettingsCommand;
import com.miravan.mine.mineshare.entity.user.UserCommand;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldBooleanRule;
import com.miravan.mine.mineshare.entity.world.WorldCommand;
import com.miravan.mine.mineshare.entity.world.WorldSettings;
import com.miravan.mine.mineshare.entity.zone.ZoneCommand;
import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.RoStore;
import com.miravan.mine.mineshare.rostore.VersionedObject;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Runs the share command for one player; the selection and area target in UserData persist between
 * calls, so the order in which a player issues commands matters.
 */
public class ShareCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players carry the location, facing and world that every branch below reads, so any
        // other sender is rejected at once.
        if (!(sender instanceof Player)) {
            return false;
        }
        final Player player = (Player) sender;

        try {
            // The user data is fetched before the empty-argument check, so a bare command still
            // goes through this call.
            final UserData userData = UserDataController.getOrCreateUserData(player);
            // A bare command without a subcommand does nothing but counts as handled.
            if (args.length <= 0) {
                return true;
            }
            // The first argument picks the command; every later branch compares against this
            // single value, so at most one branch below can match.
            final ShareCommandType commandType = ShareCommandType.getByConsoleName(args[0]);
            if (commandType == null) {
                CommandHelper.userError(player, "Unknown command ${0}", args[0]);
                return false;
            }

            // SELECT is checked before any world rule and is never passed through allowed.
            if (ShareCommandType.SELECT.equals(commandType)) {
                // select command
                if (args.length > 1) {
                    // "previous" reuses the last box, shifted by a direction parsed from the
                    // remaining arguments. The direction is given relative to the player and
                    // turned into a world delta using the quadrant of the player's yaw.
                    if ("previous".equals(args[1])) {
                        if (userData.getSelection().getCurrentBox() != null) {
                            final RelativeCoordinate delta = CommandHelper.parseRelativeDirection(args);
                            final Coordinate worldDelta = RelativeTransformation.toWorldDeltaCoordinate(Quad.getFromYaw(player.getLocation().getYaw()), delta);
                            userData.getSelection().previous(worldDelta);
                            return true;
                        } else {
                            CommandHelper.userError(player, "No previous selection available.");
                            return false;
                        }
                    } else {
                        CommandHelper.userError(player, "Unknown subcommand ${0}", args[1]);
                        return false;
                    }
                }
                // Without a subcommand, selection starts at the block the player is looking at;
                // with no such block the command fails silently.
                final Block targetBlock = UserData.getTargetBlock(player);
                if (targetBlock != null) {
                    userData.getSelection().start(targetBlock.getLocation());
                    return true;
                } else {
                    return false;
                }
            }
            if (ifAllowed(player, commandType, ShareCommandType.SETTINGS)) {
                return SettingsCommand.settingsCommand(player, args);
            }
            // The delta is parsed before either state is checked. A finished selection takes
            // priority; otherwise a located area target is moved instead. With neither, nothing
            // changes and the result is false.
            if (ShareCommandType.MOVE.equals(commandType)) {
                final RelativeCoordinate delta = CommandHelper.parseRelativeCoordinate(args);
                final Coordinate worldDelta = RelativeTransformation.toWorldDeltaCoordinate(Quad.getFromYaw(player.getLocation().getYaw()), delta);
                if (userData.getSelection().getSelectionState() == SelectionState.SELECTED) {
                    userData.getSelection().move(worldDelta);
                    return true;
                } else if (userData.getAreaTarget().getAreaState() == AreaState.LOCATED) {
                    userData.getAreaTarget().move(worldDelta);
                    return true;
                } else {
                    return false;
                }
            }

            // The build check runs on the current selection box without checking the selection
            // state first.
            if (ShareCommandType.KILL_ALL.equals(commandType)) {
                if (!CommandHelper.canBuild(player, userData.getSelection().getCurrentBox())) {
                    CommandHelper.userError(player, CommandHelper.getNoBuildMessage(player, userData.getSelection().getCurrentBox()));
                    return false;
                }
                int count = 0;
                // Every non-player entity in the player's world whose location lies inside the box
                // is removed and counted. The total is reported through the error channel even
                // though the command succeeded.
                for (final Entity entity : player.getWorld().getEntities()) {
                    if (!(entity instanceof Player)) {
                        final Coordinate coordinate = new Coordinate(entity.getLocation());
                        if (userData.getSelection().getCurrentBox().isIn(coordinate)) {
                            entity.remove();
                            count++;
                        }
                    }
                }
                CommandHelper.userError(player, "Total ${0} entities has been removed", count);
                return true;
            }

            // SHRINK and EXPAND share one path; the final boolean is true only for EXPAND, so the
            // same parsed delta grows or shrinks the box. Like MOVE, the delta is taken relative
            // to the player's facing quadrant.
            if (ShareCommandType.SHRINK.equals(commandType) || ShareCommandType.EXPAND.equals(commandType)) {
                if (userData.getSelection().getSelectionState() == SelectionState.SELECTED) {
                    final RelativeCoordinate delta = CommandHelper.parseRelativeCoordinate(args);
                    final Box box = RelativeTransformation.changeBox(Quad.getFromYaw(player.getLocation().getYaw()), userData.getSelection().getCurrentBox(),
                            delta, ShareCommandType.EXPAND.equals(commandType));
                    userData.getSelection().setCurrentBox(box);
                    return true;
                } else {
                    return false;
                }
            }

            // DISCARD clears both the selection and the area target and then falls through to the
            // final return true.
            if (ShareCommandType.DISCARD.equals(commandType)) {
                userData.getSelection().discard();
                userData.getAreaTarget().discard();
            }
            if (ShareCommandType.SELECTED.equals(commandType)) {
                userData.getSelection().selected();
            }

            // Each delegated subcommand runs only if the type matches and allowed passes. It
            // receives the full argument array, including the subcommand name in args[0].
            if (ifAllowed(player, commandType, ShareCommandType.GATE)) {
                return GateCommand.gateCommand(player, args);
            }

            if (ifAllowed(player, commandType, ShareCommandType.GROUP)) {
                return GroupCommand.groupCommand(player, args);
            }

            if (ifAllowed(player, commandType, ShareCommandType.ZONE)) {
                return ZoneCommand.zoneCommand(player, args);
            }

            if (ifAllowed(player, commandType, ShareCommandType.USER)) {
                return UserCommand.userCommand(player, args);
            }

            if (ifAllowed(player, commandType, ShareCommandType.TOKEN)) {
                return TokenCommand.tokenCommand(player, args);
            }

            if (ifAllowed(player, commandType, ShareCommandType.BLOCK)) {
                return BlockCommand.blockCommand(player, args);
            }

            if (ifAllowed(player, commandType, ShareCommandType.WORLD)) {
                return WorldCommand.worldCommand(player, args);
            }

            if (ifAllowed(player, commandType, ShareCommandType.TASK)) {
                return TaskCommand.taskCommand(player, args);
            }

            if (ifAllowed(player, commandType, ShareCommandType.SPAWNER)) {
                return SpawnerCommand.spawnerCommand(player, args);
            }

            if (ifAllowed(player, commandType, ShareCommandType.SPACE)) {
                return SpaceCommand.spaceCommand(player, args);
            }

            // COPY acts only on a finished selection; in any other state it silently falls through
            // to true.
            if (ShareCommandType.COPY.equals(commandType)) {
                if (SelectionState.SELECTED.equals(userData.getSelection().getSelectionState())) {
                    EnumSet<Material> filter = null;
                    if (args.length > 1) {
                        // A filter names the materials the copy leaves out. "!water" covers water
                        // and the underwater plants; "!air" covers air; any other argument leaves
                        // the filter null and copies everything.
                        if ("!water".equals(args[1])) {
                            filter = EnumSet.of(Material.WATER, Material.SEAGRASS, Material.TALL_SEAGRASS, Material.KELP_PLANT, Material.KELP);
                        }
                        if ("!air".equals(args[1])) {
                            filter = EnumSet.of(Material.AIR);
                        }
                    }
                    // The copy is taken from the selection before the selection is discarded, and
                    // becomes the new area target.
                    final CompressedArea area = userData.getSelection().copy(filter);
                    userData.getAreaTarget().setNewArea(area);
                    userData.getSelection().discard();
                }

            }
            if (ShareCommandType.UNDO.equals(commandType)) {
                // Undo works on the player's current world; a false result from undo is reported
                // as nothing to undo.
                if (!userData.getAreaTarget().undo(player.getWorld())) {
                    CommandHelper.userError(player, "Nothing to undo");
                    return false;
                }
                return true;
            }
            // BREAK and CLEAN differ only in the flag passed to clean. Both require a finished
            // selection and a build check on its box. BREAK returns true, while CLEAN falls
            // through to the final true.
            if (ShareCommandType.BREAK.equals(commandType)) {
                if (SelectionState.SELECTED.equals(userData.getSelection().getSelectionState())) {
                    if (!CommandHelper.canBuild(player, userData.getSelection().getCurrentBox())) {
                        CommandHelper.userError(player, CommandHelper.getNoBuildMessage(player, userData.getSelection().getCurrentBox()));
                        return false;
                    }
                    userData.getSelection().clean(true);
                    return true;
                }
            }

            if (ShareCommandType.CLEAN.equals(commandType)) {
                if (SelectionState.SELECTED.equals(userData.getSelection().getSelectionState())) {
                    if (!CommandHelper.canBuild(player, userData.getSelection().getCurrentBox())) {
                        CommandHelper.userError(player, CommandHelper.getNoBuildMessage(player, userData.getSelection().getCurrentBox()));
                        return false;
                    }
                    userData.getSelection().clean(false);
                }
            }

            if (ShareCommandType.ROTATE.equals(commandType)) {
                // Rotation needs an area target that is located or being located, plus an angle
                // argument parsed by Rotation.fromAngle; otherwise the command silently does
                // nothing.
                if ((AreaState.LOCATED.equals(userData.getAreaTarget().getAreaState()) || AreaState.LOCATING.equals(userData.getAreaTarget().getAreaState()))
                        && args.length > 1) {
                    final Rotation rotation = Rotation.fromAngle(args[1]);
                    userData.getAreaTarget().rotate(rotation);
                }
            }
            // Without a key argument STORE does nothing and still ends with true.
            if (ShareCommandType.STORE.equals(commandType)) {
                if (args.length > 1) {
                    // The key text is parsed together with the player.
                    final Key key = Key.parse(args[1], player);
                    // The stored bytes are the backing array of the area's byte buffer.
                    final byte[] data = userData.getAreaTarget().getArea().getByteBuffer().array();
                    // The version passed is null for keys whose type is updateable and 1 for every
                    // other key type.
                    RoStore.post(VersionedObject.convert(key, data, key.getKeyType().isUpdateable() ? null : 1L));
                    // The raw key text is added to the user's settings after the post call
                    // returns, so a post that throws leaves the settings unchanged.
                    userData.updateSettings(settings -> settings.addKey(args[1]));
                    CommandHelper.userInfo(player, "The model uploaded successfully for ${0}, size=${1}B", key.getDisplayKey(), data.length);
                }
            }
            if (ShareCommandType.LOAD.equals(commandType)) {
                if (args.length <= 1) {
                    CommandHelper.userError(player, "Please, provide a key, e.g. public/hello-world-house");
                    return false;
                } else {
                    // LOAD reverses STORE: it fetches the stored object by key and decodes it into
                    // a CompressedArea. The area then becomes the new area target.
                    final Key key = Key.parse(args[1], player);
                    final byte[] data = RoStore.get(key).getObject();
                    // The key is recorded before the bytes are decoded, so a fetch that succeeds
                    // but fails to decode still leaves the key in the settings.
                    userData.updateSettings(settings -> settings.addKey(args[1]));
                    final CompressedArea area = CompressedArea.fromBuffer(ByteBuffer.wrap(data));
                    userData.getAreaTarget().setNewArea(area);
                    CommandHelper.userInfo(player, "The model downloaded successfully for ${0}, ${size:1}", key.getDisplayKey(), data.length);
                }
            }

            // Flipping needs an area target that is located or being located; otherwise the player
            // is told to start locating.
            if (ShareCommandType.FLIP.equals(commandType)) {
                if (!AreaState.LOCATED.equals(userData.getAreaTarget().getAreaState()) && !AreaState.LOCATING.equals(userData.getAreaTarget().getAreaState())) {
                    CommandHelper.userError(player, "Start locating first: /share locate");
                    return false;
                }
                if (args.length > 1) {
                    final String axes = args[1];
                    // One flag per axis index; this array holds three entries, so every
                    // Axis.index() must fall between 0 and 2.
                    final Boolean[] flip = new Boolean[]{false, false, false};
                    for (Axis a : Axis.values()) {
                        // Axes are matched by substring, so the letters may come in any order.
                        // With the argument "xz", any axis whose lowercase name is x or z is
                        // flagged and the rest stay false; a string that contains no axis name
                        // flips nothing but still returns true.
                        if (axes.indexOf(a.name().toLowerCase(Locale.ROOT)) != -1) {
                            flip[a.index()] = true;
                        }
                    }
                    userData.getAreaTarget().flip(flip);
                    return true;
                } else {
                    CommandHelper.userError(player, "Please, provide a flip axis, eg. x, z or xz");
                    return false;
                }
            }
            // LOCATE can finish a selection, copy it unfiltered into the area target and discard
            // it, all in one step. It then starts placing the area if the target reports LOADED.
            if (ShareCommandType.LOCATE.equals(commandType)) {
                // copy selection to clipboard if in selection state
                if (SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                    userData.getSelection().selected();
                }
                if (SelectionState.SELECTED.equals(userData.getSelection().getSelectionState())) {
                    final CompressedArea area = userData.getSelection().copy(null);
                    userData.getAreaTarget().setNewArea(area);
                    userData.getSelection().discard();
                }
                if (AreaState.LOADED.equals(userData.getAreaTarget().getAreaState())) {
                    // "previous" places the area again relative to where the last one went,
                    // shifted by a direction parsed relative to the player's facing. It fails if
                    // no world box was recorded.
                    if (args.length > 1 && "previous".equals(args[1])) {
                        if (userData.getAreaTarget().getWorldAreaBox() != null) {
                            final RelativeCoordinate delta = CommandHelper.parseRelativeDirection(args);
                            final Coordinate worldDelta = RelativeTransformation.toWorldDeltaCoordinate(Quad.getFromYaw(player.getLocation().getYaw()), delta);
                            userData.getAreaTarget().previous(worldDelta);
                            return true;
                        } else {
                            CommandHelper.userError(player, "No info on previous operation.");
                            return false;
                        }
                    }
                    // Placement starts at the targeted block; if the player is not looking at a
                    // block, nothing starts, and the command still returns true.
                    final Block targetBlock = UserData.getTargetBlock(player);
                    if (targetBlock != null) {
                        userData.getAreaTarget().start(targetBlock.getLocation());
                    }
                }

            }
            // PASTE accepts an area target that is loaded, located or being located.
            if (ifAllowed(player, commandType, ShareCommandType.PASTE)) {
                // paste the clipboard area if it is loaded or being located
                if (AreaState.LOADED.equals(userData.getAreaTarget().getAreaState()) || AreaState.LOCATED.equals(userData.getAreaTarget().getAreaState())
                        || AreaState.LOCATING.equals(userData.getAreaTarget().getAreaState())) {
                    // A loaded area is first anchored at the targeted block. This ensures the
                    // world box exists before the build check below reads it.
                    if (AreaState.LOADED.equals(userData.getAreaTarget().getAreaState())) {
                        final Block targetBlock = UserData.getTargetBlock(player);
                        userData.getAreaTarget().start(targetBlock.getLocation());
                    }
                    // The build check covers the area's placed box in the world, not the player's
                    // selection.
                    if (!CommandHelper.canBuild(player, userData.getAreaTarget().getWorldAreaBox())) {
                        CommandHelper.userError(player, CommandHelper.getNoBuildMessage(player, userData.getAreaTarget().getWorldAreaBox()));

                        return false;
                    }
                    Material skipMaterial = null;
                    // Blocks the copy left out (!air, !water) keep the world's blocks; with the
                    // "air" argument they are set to air.
                    if (args.length > 1 && "air".equals(args[1])) {
                        skipMaterial = Material.AIR;
                    }
                    userData.getAreaTarget().paste(skipMaterial);
                }
            }
            // cube with material
            if (ifAllowed(player, commandType, ShareCommandType.CUBE)) {
                if (args.length > 1) {
                    // Material names are resolved with Material.getMaterial, so the argument must
                    // match the enum constant name, such as STONE; an unknown name stops the
                    // command.
                    Material material = Material.getMaterial(args[1]);
                    if (material == null) {
                        CommandHelper.userError(player, "Unknown box material ${0}", args[1]);
                        return false;
                    }
                    // The content material defaults to the shell material. A separate content
                    // material is used only when exactly three arguments are given, so a fourth
                    // argument disables it.
                    Material contentMaterial = material;
                    if (args.length == 3) {
                        contentMaterial = Material.getMaterial(args[2]);
                        if (contentMaterial == null) {
                            CommandHelper.userError(player, "Unknown content material ${0}", args[2]);
                            return false;
                        }
                    }
                    if (SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
                        // if we do selection state, let's treat the state as selected, because cube is additional command
                        // that finalises the selection
                        userData.getSelection().selected();
                    }
                    // The cube runs only on a finished selection whose box passes the build check.
                    // Success is reported through the error channel.
                    if (SelectionState.SELECTED.equals(userData.getSelection().getSelectionState())) {
                        if (!CommandHelper.canBuild(player, userData.getSelection().getCurrentBox())) {
                            CommandHelper.userError(player, CommandHelper.getNoBuildMessage(player, userData.getSelection().getCurrentBox()));
                            return false;
                        }
                        userData.getSelection().cube(material, contentMaterial);
                        CommandHelper.userError(player, "Cube has been executed.");
                        return true;
                    }

                }
                // Every path that reaches this point without running the cube, such as no material
                // argument or no selection, ends here with a failure message.
                CommandHelper.userError(player, "Cube command failed.");
                return false;
            }
            return true;
        } catch (MineShareException e) {
            // For a MineShareException the player sees the user-facing text from getUserInfo, and
            // the class name and message go to the server log.
            CommandHelper.userError(player, e.getUserInfo());
            Bukkit.getServer().getLogger().info("Error happens in MineShare: " + e.getClass().getName() + ", " + e.getMessage());
            return false;
        } catch (Exception e) {
            // Any other exception is only logged; the player gets no message, and the method
            // returns false below.
            Bukkit.getServer().getLogger().info("Error happens in MineShare: " + e.getClass().getName() + ", " + e.getMessage());
        }
        return false;
    }

    /**
     * Compares the command with the type first, so with short-circuit evaluation the world
     * settings are read only for the matching type.
     */
    public static boolean ifAllowed(Player player, ShareCommandType command, ShareCommandType type) {
        return type.equals(command) && allowed(player, command);
    }

    /**
     * Only the listed command types are gated by world rules; the world owner always passes. Every
     * other type, including SETTINGS, USER, GROUP and WORLD, is always allowed here.
     */
    public static boolean allowed(Player player, ShareCommandType command) {
        // The settings come from the world the player is in now, so the same command can be
        // allowed in one world and refused in another. They are loaded before the switch, even for
        // types that are always allowed.
        final WorldSettings settings = DataController.getWorldData(player.getWorld()).getWorldSettings();
        switch (command) {
            // Each gated type maps to one WorldBooleanRule of the same subject; for example, CUBE
            // is checked against WorldBooleanRule.CUBE.
            case GATE:
                return settings.worldOwnerOrAllowed(player, WorldBooleanRule.GATES);
            case PASTE:
                return settings.worldOwnerOrAllowed(player, WorldBooleanRule.PASTE);
            case CUBE:
                return settings.worldOwnerOrAllowed(player, WorldBooleanRule.CUBE);
            case SPAWNER:
                return settings.worldOwnerOrAllowed(player, WorldBooleanRule.SPAWNERS);
            case BLOCK:
                return settings.worldOwnerOrAllowed(player, WorldBooleanRule.BLOCKS);
            case ZONE:
                return settings.worldOwnerOrAllowed(player, WorldBooleanRule.ZONES);
            case TOKEN:
                return settings.worldOwnerOrAllowed(player, WorldBooleanRule.TOKENS);
            case SPACE:
                return settings.worldOwnerOrAllowed(player, WorldBooleanRule.SPACES);
            default:
                return true;
        }
    }
}

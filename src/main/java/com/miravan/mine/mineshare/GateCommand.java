/*
 * Runs one gate subcommand for a player, taking the action from args[1] and the gate name from
 * args[2], and either edits the world's gates or teleports the player. The set and delete actions
 * change gates only inside a GatesController.update lambda. The goto actions read the current
 * WorldGates, look for a free spot through getLocation, teleport the player, and then replace the
 * player's selection with the gate box or the destination block. getLocation collects cage
 * positions that have two air blocks and picks the player's own block or the one nearest the box
 * centre. Each false return first sends the player a message.
 */
package com.miravan.mine.mineshare;

import com.miravan.mine.mineshare.entity.cage.CageBoxIterator;
import com.miravan.mine.mineshare.entity.gates.GatesController;
import com.miravan.mine.mineshare.entity.gates.WorldGates;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.primitives.Side;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class GateCommand {

	public static boolean gateCommand(Player player, String[] args) {
		UserData userData = UserDataController.getOrCreateUserData(player);

		// getByConsoleName returns null for an unknown word, and null matches none of the branches
		// below, so it ends at the "Unknown gate command." message.
		GateCommandType commandType = GateCommandType.getByConsoleName(args[1]);

		String gateName = args[2];

		if (gateName == null || gateName.trim().isEmpty()) {
			player.sendMessage("Name of the gate is not specified.");
			return false;
		}

		if (GateCommandType.SET_GATE.equals(commandType)) {
			if (!SelectionState.SELECTED.equals(userData.getSelection().getSelectionState()) &&
				!SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
				player.sendMessage("Please, first select the area where the gate has to be created.");
				return false;
			}

			// A selection still in progress is closed first, so the box read inside the update
			// lambda is the final one.
			if (SelectionState.SELECTING.equals(userData.getSelection().getSelectionState())) {
				userData.getSelection().selected();
			}

			GatesController.update(player.getWorld(), gates ->
					gates.getGate(gateName).setBox(userData.getSelection().getCurrentBox()));

			return true;
		}

		if (GateCommandType.SET_DESTINATION.equals(commandType)) {
			// The destination is the block the player looks at within 5 blocks, seen through air
			// and water.
			Block destinationTargetBlock = UserData.getTargetBlock(player);

			GatesController.update(player.getWorld(), gates ->
					gates.getGate(gateName).setDestinationCoordinate(new Coordinate(destinationTargetBlock)));

			return true;
		}

		if (GateCommandType.DELETE.equals(commandType)) {
			GatesController.update(player.getWorld(), gates -> gates.remove(gateName));

			return true;
		}

		if (GateCommandType.GOTO_GATE.equals(commandType)) {
			WorldGates worldGates = GatesController.getWorldGates(player.getWorld()).getObject();

			Box gateBox = worldGates.getGate(gateName).getBox();

			if (gateBox != null) {
				// The test box starts one block outside the gate on X and Z, with its min one
				// below the gate bottom and its max at the gate bottom level (MAX, MIN, MAX
				// extreme plus (1,0,1)).
				Coordinate testMin = gateBox.minExtreme().minus(new Coordinate(1, 1, 1));
				Coordinate testMax = gateBox.extreme(Side.MAX, Side.MIN, Side.MAX).plus(new Coordinate(1, 0, 1));

				Location location = null;

				int minYAxisPoint = gateBox.minExtreme().axis(Axis.Y);
				int maxYAxisPoint = gateBox.maxExtreme().axis(Axis.Y);

				// Each pass first raises both corners by one, so every test box is two blocks
				// high. For a gate spanning y 64 to 66, the passes try y 64–65, then 65–66, then
				// 66–67, and the loop stops at the first that yields a spot.
				for (int y = minYAxisPoint; y <= maxYAxisPoint; y++) {
					testMin = testMin.plus(new Coordinate(0, 1, 0));
					testMax = testMax.plus(new Coordinate(0, 1, 0));

					location = getLocation(player, new Box(testMin, testMax));

					if (location != null) {
						break;
					}
				}

				if (location == null) {
					player.sendMessage("Can't find location in front of the gate. All blocks around are used.");

					return false;
				}

				player.teleport(location);

				// After the teleport, the player's selection is replaced by the gate box.
				userData.getSelection().discard();
				userData.getSelection().setCurrentBox(gateBox);
				userData.getSelection().previous(new Coordinate(axis -> 0));

				return true;
			} else {
				player.sendMessage("Gate boundaries are not defined. Use " +
						GateCommandType.SET_GATE.getConsoleName() + " gate command.");

				return false;
			}
		}

		if (GateCommandType.GOTO_DESTINATION.equals(commandType)) {
			WorldGates worldGates = GatesController.getWorldGates(player.getWorld()).getObject();

			Coordinate destinationCoordinate = worldGates.getGate(gateName).getDestinationCoordinate();

			if (destinationCoordinate != null) {
				// The test box is a flat 3x1x3 ring around the destination block at its own level.
				Box testBox = new Box(destinationCoordinate.minus(new Coordinate(1, 0, 1)),
						destinationCoordinate.plus(new Coordinate(1, 0, 1)));

				Location location = getLocation(player, testBox);

				if (location == null) {
					player.sendMessage("Can't find location of the destination block. All around blocks are used.");

					return false;
				}

				player.teleport(location);

				userData.getSelection().discard();
				// The selection becomes a one-block box at the destination.
				userData.getSelection().setCurrentBox(new Box(destinationCoordinate, destinationCoordinate));
				userData.getSelection().previous(new Coordinate(axis -> 0));

				return true;
			} else {
				player.sendMessage("Gate destination is not defined. Use " +
						GateCommandType.SET_DESTINATION.getConsoleName() + " gate command.");

				return false;
			}
		}

		player.sendMessage("Unknown gate command.");

		return false;
	}

	// Picks a free spot (two air blocks high) on the cage of the box, facing the box centre.
	private static Location getLocation(Player player, Box testBox) {
		// Integer division rounds toward zero: x from 10 to 13 gives 11, and x from -3 to 0 gives
		// -1.
		Coordinate center = new Coordinate(axis ->
				(testBox.minExtreme().axis(axis) + testBox.maxExtreme().axis(axis)) / 2);

		Set<Coordinate> availableBlocks = new HashSet<>();

		// The instance is not kept and availableBlocks is read right after it, so iterate must be
		// called during construction.
		new CageBoxIterator(testBox) {
			@Override
			protected void iterate(int iteration, Coordinate coordinate) {
				Block block = coordinate.toBlock(player.getWorld());

				Block upBlock = block.getRelative(BlockFace.UP);

				// A position is free only when it and the block above are both AIR; water or any
				// other material rules it out.
				if (Material.AIR.equals(block.getType()) && Material.AIR.equals(upBlock.getType())) {
					availableBlocks.add(coordinate);
				}
			}
		};

		// A player already standing on a free position keeps it and is only turned to face the
		// centre.
		Coordinate destinationCoordinate = new Coordinate(player.getLocation());

		if (!availableBlocks.contains(destinationCoordinate)) {
			// Positions are sorted by radius from the centre, nearest first. Ties go to the
			// smaller yaw taken modulo 90: yaws 95 and 10 become 5 and 10, so the 95° position
			// wins. An empty set gives an empty Optional and a null result.
			Optional<Coordinate> newDestinationCoordinate = availableBlocks.stream().sorted((coordinate1, coordinate2) -> {
				Coordinate subtractedCoordinate1 = coordinate1.minus(center);
				Coordinate subtractedCoordinate2 = coordinate2.minus(center);

				int radius1 = subtractedCoordinate1.calculateRadius();
				int radius2 = subtractedCoordinate2.calculateRadius();

				if (radius1 != radius2) {
					// Returns -1 when radius1 is smaller, which keeps the ascending order.
					return radius2 - radius1 > 0 ? -1 : 1;
				} else {
					float yaw1 = subtractedCoordinate1.calculateYaw();
					// Math.floor keeps negative yaws in 0 to 90: -30 becomes -30 - (-90) = 60.
					float normalizedYaw1 = yaw1 - (float) (Math.floor(yaw1 / 90.0) * 90.0);

					float yaw2 = subtractedCoordinate2.calculateYaw();
					float normalizedYaw2 = yaw2 - (float) (Math.floor(yaw2 / 90.0) * 90.0);

					return Float.compare(normalizedYaw1, normalizedYaw2);
				}
			}).findFirst();

			if (!newDestinationCoordinate.isPresent()) {
				return null;
			}

			destinationCoordinate = newDestinationCoordinate.get();
		}

		// The yaw points from the chosen position toward the centre, and the pitch is kept from
		// the player. The location uses the block's integer corner, not its middle.
		Coordinate direction = center.minus(destinationCoordinate);

		return new Location(player.getWorld(), destinationCoordinate.axis(Axis.X),
				destinationCoordinate.axis(Axis.Y),
				destinationCoordinate.axis(Axis.Z), direction.calculateYaw(), player.getLocation().getPitch());
	}

}

/*
 * Finds a spot where a player can stand near a box and turns them to face its center.
 * getFloorLocation keeps each cell given to the cage iterator's iterate callback where that cell
 * and the one above are passable and the player has entrance rights in the world's zones. If the
 * player's own cell qualifies it wins; otherwise the cell nearest the box center is picked.
 * getBoxLocation tries getFloorLocation on one layer after another around the box, from the bottom
 * up, and stops at the first hit. Both return null when nothing qualifies.
 */
package com.miravan.mine.mineshare.entity.primitives;

import com.miravan.mine.mineshare.entity.cage.CageBoxIterator;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.zone.WorldZones;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class NearLocation
{
	/**
	 * Searches layer by layer upward from the box's floor, trying a ring one block
	 * wider than the box in X and Z; returns the first layer's result, or null if no layer yields
	 * a standable spot.
	 */
	public static Location getBoxLocation(final World world, final Player player, Box box)
	{
		// p0 starts one below the floor and one outside in X and Z, so the first step up in the
		// loop puts it on the floor layer; p1 is the max X/Z corner at floor height, pushed one
		// block outward.
		Coordinate p0 = box.minExtreme().minus(new Coordinate(1, 1, 1));
		Coordinate p1 = box.extreme(Side.MAX, Side.MIN, Side.MAX).plus(new Coordinate(1, 0, 1));
		int minY = box.minExtreme().axis(Axis.Y);
		int maxY = box.maxExtreme().axis(Axis.Y);

		// Each layer box spans two Y levels. For example, a box with Y from 10 to 12 gives three
		// passes with layer boxes at Y 10–11, 11–12 and 12–13.
		for (int i = minY; i <= maxY; ++i)
		{
			p0 = p0.plus(new Coordinate(0, 1, 0));
			p1 = p1.plus(new Coordinate(0, 1, 0));

			final Location result = getFloorLocation(world, player, new Box(p0, p1));
			if (result != null)
				return result;
		}
		return null;
	}

	public static Location getFloorLocation(final World world, final Player player, Box box)
	{
		// Integer midpoint per axis: min X 3 and max X 6 give 4.
		final Coordinate center = new Coordinate(axis ->
		{
			return (box.minExtreme().axis(axis) + box.maxExtreme().axis(axis)) / 2;
		});
		final Set<Coordinate> coordinates = new HashSet<>();
		final WorldZones worldZones = DataController.getWorldData(world).getWorldZones();

		new CageBoxIterator(box)
		{
			@Override
			protected void iterate(int pos, Coordinate candidate)
			{
				Block block = candidate.toBlock(world);
				Block blockTop = block.getRelative(BlockFace.UP);
				if (block.isPassable() && blockTop.isPassable())
				{
					if  (worldZones.getLocationRights(candidate).hasRight(ZoneGroupType.ALLOW_ENTRANCE, player))
						coordinates.add(candidate);
				}
			}
		};

		Coordinate playerCoordinate = new Coordinate(player.getLocation());
		Coordinate result;
		// The UID check keeps a player in another world from matching a coordinate that only looks
		// equal; when it matches, the player's own cell is used as is.
		if (world.getUID().equals(player.getWorld().getUID()) && coordinates.contains(playerCoordinate))
			result = playerCoordinate;
		else
		{
			// closest to the box center first, then by yaw within a 90 degree sector
			Optional<Coordinate> optCoord = coordinates.stream().sorted((o1, o2) ->
			{
				Coordinate sub1 = o1.minus(center);
				Coordinate sub2 = o2.minus(center);

				int r1 = sub1.calculateRadius();
				int r2 = sub2.calculateRadius();
				if (r1 != r2)
				{
					// A smaller radius from the center sorts first; only equal radii fall through
					// to the yaw test.
					return ((r2 - r1) > 0) ? -1 : 1;
				}

				float yaw1 = sub1.calculateYaw();
				// Yaw is folded into the range 0 to 90, so 100 and 10 both become 10. Ties across
				// sectors compare equal, and which one wins then follows the HashSet's stream
				// order.
				yaw1 = yaw1 - (float) (Math.floor(yaw1 / 90D) * 90D);
				float yaw2 = sub2.calculateYaw();
				yaw2 = yaw2 - (float) (Math.floor(yaw2 / 90D) * 90D);
				return Float.compare(yaw1, yaw2);
			}).findFirst();

			if (optCoord.isEmpty())
				return null;
			result = optCoord.get();
		}

		// The vector points from the chosen cell to the center, so the yaw faces the box center;
		// the player's current pitch is kept.
		Coordinate d = center.minus(result);
		float yaw = d.calculateYaw();

		return new Location(world, result.axis(Axis.X), result.axis(Axis.Y), result.axis(Axis.Z), yaw, player.getLocation().getPitch());
	}
}

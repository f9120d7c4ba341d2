/*
 * Picks where to move a player. It first tries a spot behind the player's facing direction, then
 * the world's exile coordinate for exiled players, then the bed spawn, then the world spawn. Every
 * option except the exile coordinate also needs the zone rights to allow entrance. It returns null
 * if nothing fits.
 */
package com.miravan.mine.mineshare.entity.primitives;

import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.WorldZones;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class EvictionLocation {
    public static Coordinate findEvictionLocation(Player player) {
        float yaw = player.getLocation().getYaw();
        // Brings yaw into 0 to 360, the range the yaw constructor of Coordinate handles, then
        // turns it 180 degrees; for example, -90 becomes 270, then 450, then 90.
        if (yaw < 0) yaw += 360;
        float oppositeYaw = yaw + 180;
        if (oppositeYaw > 360) oppositeYaw -= 360;
        WorldData worldData = DataController.getWorldData(player.getWorld());
        WorldZones worldZones = worldData.getWorldZones();
        Coordinate from = new Coordinate(player.getLocation());
        // Steps outward from 2 to 99 blocks. A spot needs both the block and the one above it to
        // be passable, and entrance must be allowed there.
        for (int i = 2; i < 100; i++) {
            Coordinate c = from.plus(new Coordinate(oppositeYaw, i));
            Block block = c.toBlock(player.getWorld());
            if (!block.isPassable() || !block.getRelative(BlockFace.UP).isPassable()) continue;
            if (!worldZones.getLocationRights(c).hasRight(ZoneGroupType.ALLOW_ENTRANCE, player)) continue;
            return c;
        }
        // The exile coordinate is returned without any entrance check.
        if (UserDataController.getOrCreateUserData(player).getSettings().isExiled()
                && worldData.getWorldZones().getExileZone() != null) {
            return worldData.getWorldSettings().getExileCoordinate();
        }
        if (player.getBedSpawnLocation() != null) {
            Coordinate c = new Coordinate(player.getBedSpawnLocation());
            if (worldZones.getLocationRights(c).hasRight(ZoneGroupType.ALLOW_ENTRANCE, player)) {
                return c;
            }
        }
        if (player.getWorld().getSpawnLocation() != null) {
            Coordinate c = new Coordinate(player.getWorld().getSpawnLocation());
            if (worldZones.getLocationRights(c).hasRight(ZoneGroupType.ALLOW_ENTRANCE, player)) {
                return c;
            }
        }
        return null;
    }
}

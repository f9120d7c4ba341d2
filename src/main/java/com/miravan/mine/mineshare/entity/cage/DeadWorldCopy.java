/*
 * Saves and restores, under a RoStore key for each world, the cage copies of players in that world
 * who are selecting or targeting an area. copy builds a CageDeadCopy for each qualifying selection
 * and area target. It writes a count followed by each copy into one buffer and posts it. restore
 * reads that layout back, applies each copy in turn, and then deletes the key.
 */
package com.miravan.mine.mineshare.entity.cage;

import com.miravan.mine.mineshare.entity.area.AreaState;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.KeyType;
import com.miravan.mine.mineshare.rostore.RoStore;
import com.miravan.mine.mineshare.rostore.VersionedObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class DeadWorldCopy {

    private static final Logger logger = Bukkit.getLogger();

    public static void restore(World world) {
        try {
            // Any failure, including a missing key, is swallowed, and the key is then not
            // deleted.
            ByteBuffer byteBuffer = ByteBuffer.wrap(RoStore.get(getDeadKey(world)).getObject());
            // The count that copy writes first.
            int numberOfItems = byteBuffer.getInt();
            for (int i = 0; i < numberOfItems; i++) {
                CageDeadCopy.restore(world, byteBuffer);
            }
            RoStore.delete(getDeadKey(world));
        } catch (Exception e) {
        }
    }

    public static void copy(World world) {
        final List<CageDeadCopy> deadCopyCages = new ArrayList<>();
        UserDataController.iterateAllUsers(player -> {
            // Players in other worlds are skipped by comparing world UIDs.
            if (!world.getUID().equals(player.getWorld().getUID())) {
                return;
            }
            UserData ud = UserDataController.getOrCreateUserData(player);
            // Only these states add a copy, so one player can add up to two, one for the selection
            // and one for the area target.
            if (ud.getSelection().getSelectionState() == SelectionState.SELECTED ||
                    ud.getSelection().getSelectionState() == SelectionState.SELECTING) {
                deadCopyCages.add(ud.getSelection().createDeadCopy());
            }
            if (ud.getAreaTarget().getAreaState() == AreaState.LOCATED ||
                    ud.getAreaTarget().getAreaState() == AreaState.LOCATING) {
                deadCopyCages.add(ud.getAreaTarget().createDeadCopy());
            }
        });

        // Nothing is posted when the list is empty, so this call leaves whatever is stored under
        // the key as it was.
        if (deadCopyCages.size() == 0) {
            logger.info("No data to store for " + world.getName());
            return;
        }

        // Store
        int sizeOfCopy = 4;
        for (int i = 0; i < deadCopyCages.size(); i++) {
            sizeOfCopy += deadCopyCages.get(i).getSize();
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(sizeOfCopy);
        byteBuffer.putInt(deadCopyCages.size());
        for (int i = 0; i < deadCopyCages.size(); i++) {
            deadCopyCages.get(i).serialize(byteBuffer);
        }
        RoStore.post(VersionedObject.convert(getDeadKey(world), byteBuffer.array(), null));
    }

    private static Key getDeadKey(World world) {
        // One fixed name per world, so copy and restore for the same world use the same key.
        return new Key(KeyType.WORLD_PRIVATE, "dead-cages-backup", world);
    }

}

/*
 * Holds a block's item counts per Material and an optional token name that must be spent to use
 * the block. Only the two @JsonProperty fields are serialized; the @JsonIgnore accessors are
 * derived from them. checkAndRemoveToken consumes the player's unexpired token from the realm's
 * tokens and then refreshes the player's current tasks for the zone the player stands in.
 */
package com.miravan.mine.mineshare.entity.block;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.realm.RealmData;
import com.miravan.mine.mineshare.entity.token.Token;
import com.miravan.mine.mineshare.entity.token.UserToken;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.user.UserTransformation;
import com.miravan.mine.mineshare.entity.world.WorldData;
import com.miravan.mine.mineshare.entity.zone.LocationRights;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class BlockInventory {
    /**
     * Created lazily by setAmount, so a null map means no items; readers treat null as empty.
     */
    @JsonProperty
    private EnumMap<Material, InventoryItem> items;

    @JsonProperty
    private String token;

    @JsonIgnore
    public boolean checkAndRemoveToken(Player player) {
        if (token == null) {
            return true;
        }

        RealmData realmData = DataController.getRealmData(player.getWorld());
        Token blockToken = realmData.getRealmTokens().get(token);
        if (blockToken == null) {
            return false;
        }

        String id = UserTransformation.getUserId(player);
        UserToken userToken = blockToken.getUserToken(id);
        if (userToken != null && !userToken.isExpired()) {
            // erase if exists, not expired
            realmData.getVersionedRealmTokens().update(
                    realmTokens -> realmTokens.get(token).removeUserToken(id)
            );

            WorldData worldData = DataController.getWorldData(player.getWorld());
            Coordinate position = new Coordinate(player.getLocation());
            LocationRights rights = worldData.getWorldZones().getLocationRights(position);
            // Tasks are refreshed only when the player stands inside a zone.
            if (rights.getZone() != null) {
                // update criteria
                UserDataController.getOrCreateUserData(player).setCurrentTasks(player, rights.getZone());
            }

            return true;
        } else {
            return false;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @JsonIgnore
    public Set<Material> getMaterials() {
        if (items == null) {
            return Collections.emptySet();
        }
        return items.keySet();
    }

    @JsonIgnore
    public int getAmount(Material material) {
        if (items == null) {
            return 0;
        }
        InventoryItem result = items.get(material);
        if (result == null) {
            return 0;
        } else {
            return result.getAmount();
        }
    }

    @JsonIgnore
    public void setAmount(Material material, int amount) {
        if (items == null) {
            if (amount == 0) {
                return;
            }
            items = new EnumMap<>(Material.class);
        }

        if (amount == 0) {
            items.remove(material);
            return;
        }

        InventoryItem inventoryItem = items.get(material);
        if (inventoryItem == null) {
            inventoryItem = new InventoryItem();
            items.put(material, inventoryItem);
        }
        inventoryItem.setAmount(amount);
    }
}

package com.miravan.mine.mineshare.entity.block;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.permission.GroupedObject;

/**
 * A registered block (door, chest or switch) of a world: its unique name, its groups and token
 * assignments, and an optional reward inventory, null until one is set.
 */
public class MineShareBlock extends GroupedObject<BlockGroupType> {

    @JsonProperty
    private String name;

    @JsonProperty
    private BlockInventory inventory;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null until getOrCreateInventory or deserialisation sets it.
     */
    public BlockInventory getInventory() {
        return inventory;
    }

    @JsonIgnore
    public BlockInventory getOrCreateInventory() {
        if (inventory == null) {
            inventory = new BlockInventory();
        }
        return inventory;
    }

    @Override
    public Class<BlockGroupType> getGroupEnumClass() {
        return BlockGroupType.class;
    }
}

package com.miravan.mine.mineshare.entity.block;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The amount of one material in a block's inventory.
 */
public class InventoryItem {

    /**
     * Stored as given. No bound is checked, so zero or negative amounts pass.
     */
    @JsonProperty
    private int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}

/*
 * Names the two kinds of permission group a block carries, CHANGE and OWNER, each with the name
 * used for it in commands. Lookup by that name goes through the shared GroupCommandHelper.
 */
package com.miravan.mine.mineshare.entity.block;

import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.permission.GroupTypeInterface;

public enum BlockGroupType implements GroupTypeInterface {
    CHANGE("allow-change"),
    OWNER("owner");

    final String groupTypeName;

    @Override
    public String getGroupTypeName() {
        return groupTypeName;
    }

    BlockGroupType(String consoleName) {
        this.groupTypeName = consoleName;
    }

    /**
     * Delegates to the generic lookup over this enum's constants.
     */
    public static BlockGroupType getByConsoleName(String consoleName) {
        return GroupCommandHelper.getGroupTypeByConsoleName(BlockGroupType.class, consoleName);
    }
}

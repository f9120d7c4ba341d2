/*
 * Lists the two permission group kinds a gate carries, travel and ownership, each paired with the
 * name used on the console.
 */
package com.miravan.mine.mineshare.entity.gates;

import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.permission.GroupTypeInterface;

public enum GateGroupType implements GroupTypeInterface {

    ALLOW_TRAVEL("allow-travel"),

    OWNER("owner");

    final String groupTypeName;

    @Override
    public String getGroupTypeName() {
        return groupTypeName;
    }

    GateGroupType(String groupTypeName) {
        this.groupTypeName = groupTypeName;
    }


    /**
     * Resolves a console name through GroupCommandHelper by passing it this enum's class.
     */
    public static GateGroupType getByConsoleName(String consoleName) {
        return GroupCommandHelper.getGroupTypeByConsoleName(GateGroupType.class, consoleName);
    }
}

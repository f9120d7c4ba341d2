/*
 * Names the group roles a space can hold, here just owner, each with its console name. Lookup by
 * console name is delegated to GroupCommandHelper's generic lookup over this enum's class.
 */
package com.miravan.mine.mineshare.entity.space;

import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.permission.GroupTypeInterface;

public enum SpaceGroupType implements GroupTypeInterface {
    OWNER("owner")
    ;

    final String groupTypeName;

    @Override
    public String getGroupTypeName() {
        return groupTypeName;
    }

    SpaceGroupType(String groupTypeName) {
        this.groupTypeName = groupTypeName;
    }

    public static SpaceGroupType getByConsoleName(String consoleName) {
        return GroupCommandHelper.getGroupTypeByConsoleName(SpaceGroupType.class, consoleName);
    }
}

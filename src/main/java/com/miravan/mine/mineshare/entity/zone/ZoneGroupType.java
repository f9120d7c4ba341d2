package com.miravan.mine.mineshare.entity.zone;

import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.permission.GroupTypeInterface;

/**
 * ZoneGroupType
 * Types of zone groups, used in zone group manipulations.
 * Every zone group has such a type.
 */
public enum ZoneGroupType implements GroupTypeInterface{

    /**
     * Each constant carries the name typed in console commands; lookups by console name depend on
     * these strings staying distinct.
     */
    ALLOW_BUILD("allow-build"),
    ALLOW_ENTRANCE("allow-entrance"),
    OWNER("owner");

    /**
     * The name obtained via console commands
     */
    final String groupTypeName;

    @Override
    public String getGroupTypeName() {
        return groupTypeName;
    }

    ZoneGroupType(String groupTypeName) {
        this.groupTypeName = groupTypeName;
    }

    /**
     * Resolves a console name to its constant through the shared group helper, so zone group names
     * resolve the same way as other group types.
     */
    public static ZoneGroupType getByConsoleName(String consoleName) {
        return GroupCommandHelper.getGroupTypeByConsoleName(ZoneGroupType.class, consoleName);
    }

}

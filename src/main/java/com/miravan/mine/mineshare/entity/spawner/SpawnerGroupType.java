/*
 * Defines the permission group kinds a spawner carries, of which there is only OWNER, typed as
 * "owner". Implementing GroupTypeInterface lets GroupCommandHelper parse and list it, and
 * getByConsoleName hands the token lookup to that helper.
 */
package com.miravan.mine.mineshare.entity.spawner;

import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.permission.GroupTypeInterface;

public enum SpawnerGroupType implements GroupTypeInterface {
    OWNER("owner");
    final String groupTypeName;
    public String getGroupTypeName() {
        return groupTypeName;
    }
    SpawnerGroupType(String groupTypeName) {
        this.groupTypeName = groupTypeName;
    }

    public static SpawnerGroupType getByConsoleName(String groupTypeString) {
        return GroupCommandHelper.getGroupTypeByConsoleName(SpawnerGroupType.class, groupTypeString);
    }
}

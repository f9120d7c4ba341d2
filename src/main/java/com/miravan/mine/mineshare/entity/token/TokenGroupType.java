package com.miravan.mine.mineshare.entity.token;

import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.permission.GroupTypeInterface;

/**
 * Permission groups a token can have, each with the name used on the console.
 */
public enum TokenGroupType implements GroupTypeInterface {

    /**
     * ASSIGN lets a player attach the token to gates, blocks and spaces.
     */
    ASSIGN("assign"),

    /**
     * TokenCommand requires OWNER for every subcommand on an existing token and gives it, like
     * ASSIGN, to the group made at creation.
     */
    OWNER("owner");

    final String groupTypeName;

    @Override
    public String getGroupTypeName() {
        return groupTypeName;
    }

    TokenGroupType(String groupTypeName) {
        this.groupTypeName = groupTypeName;
    }

    public static TokenGroupType getByConsoleName(String consoleName) {
        return GroupCommandHelper.getGroupTypeByConsoleName(TokenGroupType.class, consoleName);
    }
}

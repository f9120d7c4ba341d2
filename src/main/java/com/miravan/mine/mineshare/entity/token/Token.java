package com.miravan.mine.mineshare.entity.token;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.permission.GroupedObject;

import java.util.LinkedHashMap;

/**
 * A named token of the realm with each user's grant, keyed by user id.
 */
public class Token extends GroupedObject<TokenGroupType> {
    /**
     * Null until the first grant.
     */
    @JsonProperty
    private LinkedHashMap<String, UserToken> userTokens;

    /**
     * Null when the user was never granted the token or the grant was used up.
     */
    public UserToken getUserToken(String userId) {
        if (userTokens == null) return null;
        return userTokens.get(userId);
    }

    /**
     * False when the user has no grant of this token.
     */
    public boolean removeUserToken(String userId) {
        return userTokens != null && userTokens.remove(userId) != null;
    }

    public UserToken grantUserToken(String userId, long duration) {
        if (userTokens == null) userTokens = new LinkedHashMap<>();
        // A repeated grant reuses the user's entry, so its count and running time carry into
        // grant.
        UserToken userToken = userTokens.computeIfAbsent(userId, id -> new UserToken());
        userToken.grant(duration);
        return userToken;
    }

    @Override
    public Class<TokenGroupType> getGroupEnumClass() {
        return TokenGroupType.class;
    }
}

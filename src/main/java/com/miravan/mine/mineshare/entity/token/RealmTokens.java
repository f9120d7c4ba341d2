package com.miravan.mine.mineshare.entity.token;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.user.UserTransformation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

/**
 * Named tokens of one realm, in creation order. The map is null until the first token is created.
 */
public class RealmTokens {
    /**
     * Every reader checks for null first, so a realm without tokens behaves like one with an empty
     * map.
     */
    @JsonProperty
    private LinkedHashMap<String, Token> tokens;

    public Token get(String tokenName) {
        if (tokens == null) return null;
        return tokens.get(tokenName);
    }

    @JsonIgnore
    public Set<String> getAll() {
        if (tokens == null) return Collections.emptySet();
        // The key set is a live view of the map; callers copy it into a new list before returning
        // it.
        return tokens.keySet();
    }

    /**
     * Names of the tokens whose group of the given type holds the player.
     */
    public List<String> getAll(TokenGroupType groupType, Player player) {
        if (tokens == null) return Collections.emptyList();
        return tokens.entrySet().stream()
                .filter(e -> e.getValue().hasRight(groupType, player))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    /**
     * Names of the tokens the user holds and whose grant has not expired.
     */
    public Set<String> getValidUserTokens(String userId) {
        if (tokens == null) return Collections.emptySet();
        // A grant with duration 0 never expires, so it always counts. The result is an unordered
        // set.
        return tokens.entrySet().stream()
                .filter(e -> e.getValue().getUserToken(userId) != null && !e.getValue().getUserToken(userId).isExpired())
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    /**
     * The creator is set only when the token is new.
     */
    public Token getOrCreate(String tokenName, Player player) {
        // For an existing name the token is returned unchanged and its creator is kept.
        if (tokens == null) tokens = new LinkedHashMap<>();
        Token token = tokens.get(tokenName);
        if (token == null) {
            token = new Token();
            token.setCreator(UserTransformation.getUserId(player));
            tokens.put(tokenName, token);
        }
        return token;
    }

    public boolean remove(String tokenName) {
        // False when no token has been created yet or the name is absent.
        return tokens != null && tokens.remove(tokenName) != null;
    }
}

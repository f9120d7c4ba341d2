package com.miravan.mine.mineshare.entity.token;

import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.GroupCommandHelper;
import com.miravan.mine.mineshare.entity.permission.WorldGroups;
import com.miravan.mine.mineshare.entity.realm.RealmData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

/**
 * Handles "/... token <name> <command> [arg...]" on the tokens of the realm: args[1] is the token
 * name, args[2] the subcommand. Returns false on any user error.
 */
public class TokenCommand {
    public static boolean tokenCommand(Player player, String[] args) {
        RealmData realmData = DataController.getRealmData(player.getWorld());

        if (args.length <= 2) {
            userError(player, "Name of the token or command are not specified.");
            return false;
        }

        final String tokenName = args[1];
        final TokenCommandType type = TokenCommandType.getByConsoleName(args[2]);
        Token token = realmData.getRealmTokens().get(tokenName);
        // Every command on an existing token needs OWNER rights; a missing token passes through,
        // so CREATE can run.
        if (token != null && !token.hasRight(TokenGroupType.OWNER, player)) {
            userError(player, "You are not the owner of this ${token:0}, owners ${group:1;base} ", tokenName, token.getGroup(TokenGroupType.OWNER));
            return false;
        }

        // CREATE is the only subcommand that accepts a missing token; the owner check above did
        // not block it.
        if (TokenCommandType.CREATE.equals(type)) {
            if (token != null) {
                userError(player, "The ${token:0} already exists.", tokenName);
                return false;
            }
            // The new managed group holds the creator as admin and member; it owns the token and
            // may assign it.
            String ownerGroup = WorldGroups.createNewManagedGroup(player, "token", tokenName);
            // Both ASSIGN and OWNER get the same new group. The loop covers all values, so a new
            // group type would get it too.
            realmData.getVersionedRealmTokens().update(tokens -> {
                Token newToken = tokens.getOrCreate(tokenName, player);
                for (TokenGroupType t : TokenGroupType.values()) {
                    newToken.setGroup(t, ownerGroup);
                }
            });
            userInfo(player, "A ${token:0} has been created, owner ${group:1}.", tokenName, ownerGroup);
            return true;
        }

        // For a subcommand other than CREATE, a missing token ends here; the message covers both a
        // missing name and missing access.
        if (token == null) {
            userError(player, "There is no ${token:0} or you have no access to them.", tokenName);
            return false;
        }

        if (TokenCommandType.INFO.equals(type)) {
            // The token placeholder with the "user" option adds the player's own grant, if any.
            InfoCreator infoCreator = new InfoCreator()
                    .add("${token:?;user}: ", tokenName)
                    .add("creator ${user:?} ", token.getCreator())
                    .startComma();
            // Groups are listed in enum order. Locale.ROOT keeps the lower-cased names the same on
            // every server locale.
            for (TokenGroupType t : TokenGroupType.values()) {
                infoCreator.addSeparator().add(ChatColor.GOLD).add(t.name().toLowerCase(Locale.ROOT)).add("=(${group:?;base}", token.getGroup(t)).add(ChatColor.GOLD).add(")");
            }
            userInfo(player, infoCreator);
            return true;
        }

        if (TokenCommandType.SET_GROUP.equals(type)) {
            // The group type and group name come from the remaining args, parsed by
            // GroupCommandHelper; the callback stores them on the token found by name.
            return GroupCommandHelper.groupCommand(player, args, TokenGroupType.class,
                    (groupType, groupName) -> realmData.getVersionedRealmTokens().update(tokens -> tokens.get(tokenName).setGroup(groupType, groupName)));
        }

        if (TokenCommandType.DELETE.equals(type)) {
            realmData.getVersionedRealmTokens().update(tokens -> tokens.remove(tokenName));
            userInfo(player, "${token:0} has just been removed.", tokenName);
            return true;
        }

        userError(player, "Unknown token command.");
        return false;
    }

    /**
     * Suggestions follow the same argument positions as tokenCommand: args[1] the name, args[2]
     * the subcommand, args[3..4] its arguments.
     */
    public static List<String> onTabComplete(Player player, String[] args) {
        RealmData realmData = DataController.getRealmData(player.getWorld());

        if (args.length == 2) {
            // Only owned tokens are suggested as names, since every other command needs ownership.
            return new ArrayList<>(realmData.getRealmTokens().getAll(TokenGroupType.OWNER, player));
        }

        if (args.length == 3) {
            String tokenName = args[1];
            // Creating needs no right, so a name not in the realm is offered CREATE.
            if (!realmData.getRealmTokens().getAll().contains(tokenName)) {
                return List.of(TokenCommandType.CREATE.getConsoleName());
            }
            // Players who are not owners get no subcommands, which matches the owner check in
            // tokenCommand.
            if (realmData.getRealmTokens().getAll(TokenGroupType.OWNER, player).contains(tokenName)) {
                return Arrays.stream(TokenCommandType.values())
                        .filter(e -> !TokenCommandType.CREATE.equals(e))
                        .map(TokenCommandType::getConsoleName)
                        .collect(Collectors.toList());
            }
            return Collections.emptyList();
        }

        // Only group-set takes arguments after args[2].
        if (TokenCommandType.SET_GROUP.equals(TokenCommandType.getByConsoleName(args[2]))) {
            return GroupCommandHelper.groupTabCommand(player, args, TokenGroupType.class);
        }
        return Collections.emptyList();
    }
}

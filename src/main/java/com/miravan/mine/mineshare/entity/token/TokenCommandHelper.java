package com.miravan.mine.mineshare.entity.token;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.entity.data.DataController;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

/**
 * The token-set and token-delete subcommands shared by gates, blocks and spaces: args[3] is the
 * token name and, for token-set, args[4] the duration ("30m", "1h", "always"). Callers check the
 * object's OWNER right first.
 */
public class TokenCommandHelper {
    private static final String ALWAYS = "always";

    /**
     * The token must exist in the realm and the player must hold its ASSIGN right.
     */
    public static boolean setToken(Player player, String[] args, Consumer<TokenAssignment> setter) {
        if (args.length <= 3) {
            userError(player, "There is no token name in the command.");
            return false;
        }
        String tokenName = args[3];
        Token token = DataController.getRealmData(player.getWorld()).getRealmTokens().get(tokenName);
        if (token == null) {
            userError(player, "There is no ${token:0}.", tokenName);
            return false;
        }
        // The ASSIGN right is checked before the duration, so a player without it is told so even
        // when no duration is given.
        if (!token.hasRight(TokenGroupType.ASSIGN, player)) {
            userError(player, "You may not assign ${token:0}, responsible ${group:1;base}.", tokenName, token.getGroup(TokenGroupType.ASSIGN));
            return false;
        }
        if (args.length <= 4) {
            userError(player, "There is no duration in the command, e.g. 30m, 1h or " + ALWAYS + ".");
            return false;
        }
        long duration;
        // A value that cannot be parsed becomes -1, so it fails the same check as a negative
        // duration.
        try {
            duration = CommandHelper.parseDuration(args[4]);
        } catch (NumberFormatException e) {
            duration = -1;
        }
        // parseDuration gives 0 for an unknown unit too, so only "always" may mean no limit.
        if (duration < 0 || (duration == 0 && !ALWAYS.equals(args[4]))) {
            userError(player, "Unknown duration ${0}, use e.g. 30m, 1h or " + ALWAYS + ".", args[4]);
            return false;
        }
        // The setter runs only after every check passes; it decides where the assignment is
        // stored.
        setter.accept(new TokenAssignment(tokenName, duration));
        userInfo(player, "${token:0} is assigned, valid ${duration:1;permanently}.", tokenName, duration);
        return true;
    }

    public static boolean removeToken(Player player, String[] args, Consumer<String> remover) {
        if (args.length <= 3) {
            userError(player, "There is no token name in the command.");
            return false;
        }
        String tokenName = args[3];
        // Neither existence nor the ASSIGN right is checked here; the name goes to the remover as
        // typed, and success is always reported.
        remover.accept(tokenName);
        userInfo(player, "${token:0} assignment has been removed.", tokenName);
        return true;
    }
}

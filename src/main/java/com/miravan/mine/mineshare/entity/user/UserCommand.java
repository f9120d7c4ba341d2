/*
 * Runs the user subcommands on an online player named in the arguments. "info" reports that
 * player's login settings, alter ego and realm tokens to the sender, and "alter-ego-set" changes
 * the sender's own list name. The subcommand text is parsed first, then the player is resolved and
 * their UserData fetched, so an unknown subcommand for an offline player reports the offline error
 * instead. Tab completion follows the same argument positions: names, then subcommands.
 */
package com.miravan.mine.mineshare.entity.user;

import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.realm.RealmData;
import com.miravan.mine.mineshare.entity.settings.UserSettings;
import com.miravan.mine.mineshare.entity.token.UserToken;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

/**
 * Handles "/... user <player> <command> [arg]": args[1] is the name of an online player, args[2]
 * the subcommand. Returns false on any user error.
 */
public class UserCommand {
    public static boolean userCommand(Player player, String[] args) {
        // Fewer than three entries means the name or the subcommand is missing; args[0] is not
        // read here.
        if (args.length <= 2) {
            userError(player, "Name of the player or command are not specified.");
            return false;
        }

        // Text that matches no console name gives null, which falls through every branch to the
        // unknown-command error.
        final UserCommandType type = UserCommandType.getByConsoleName(args[2]);
        // Only online players have their settings at hand.
        Player user = Bukkit.getPlayerExact(args[1]);
        if (user == null) {
            userError(player, "Player ${0} is not online.", args[1]);
            return false;
        }
        // The target's data, not the sender's, is read and changed below.
        UserData userData = UserDataController.getOrCreateUserData(user);
        String userId = UserTransformation.getUserId(user);

        if (UserCommandType.INFO.equals(type)) {
            UserSettings settings = userData.getSettings();
            InfoCreator infoCreator = new InfoCreator()
                    .add("${user:?}: ", userId)
                    .add("first login ${date:?}", settings.getFirstLogin())
                    .add(", last login ${date:?}", settings.getLastLogin())
                    .add(", logins ${?}", settings.getLoginCount())
                    .add(settings.isExiled() ? ", in exile" : ", not in exile")
                    .add(", alter ego ${?}", settings.getAlterEgo());
            // Tokens are looked up in the realm of the target player's current world, so the same
            // player may list other tokens in another world.
            RealmData realmData = DataController.getRealmData(user.getWorld());
            Set<String> tokens = realmData.getRealmTokens().getValidUserTokens(userId);
            if (!tokens.isEmpty()) {
                infoCreator.add("\nTokens: ").startComma();
                for (String tokenName : tokens) {
                    // getValidUserTokens yields names only, so each token's per-user entry is
                    // fetched to supply the duration and count shown.
                    UserToken userToken = realmData.getRealmTokens().get(tokenName).getUserToken(userId);
                    infoCreator.addSeparator().add("${token:?} valid ", tokenName)
                            .add("${duration:?;permanently}", userToken.getDuration())
                            .add(",count=${?}", userToken.getCount());
                }
            }
            userInfo(player, infoCreator);
            return true;
        }

        if (UserCommandType.SET_ALTER_EGO.equals(type)) {
            // Identity is compared by UUID, so a sender who names another online player is
            // refused.
            if (!user.getUniqueId().equals(player.getUniqueId())) {
                userError(player, "You can only set your own alter ego.");
                return false;
            }
            // Without an alias the alter ego is cleared and the player's own name is listed again.
            String alterEgo = args.length > 3 ? args[3] : null;
            userData.updateSettings(settings -> settings.setAlterEgo(alterEgo));
            player.setPlayerListName(alterEgo != null ? alterEgo : player.getName());
            if (alterEgo != null) {
                userInfo(player, "You are acting as ${0} now.", alterEgo);
            } else {
                userInfo(player, "Your alter ego has been removed.");
            }
            return true;
        }

        userError(player, "Unknown user command.");
        return false;
    }

    /**
     * Online player names at args[1]; the subcommands at args[2], alter-ego-set only for the
     * player's own name.
     */
    public static List<String> onTabComplete(Player player, String[] args) {
        // Two entries means the player name is being typed, so every online player is offered.
        if (args.length == 2) {
            return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
        }
        if (args.length == 3) {
            // The list includes alter-ego-set only when the typed name is the sender's own,
            // matching the check in userCommand.
            if (player.getName().equals(args[1])) {
                return Arrays.stream(UserCommandType.values()).map(UserCommandType::getConsoleName).collect(Collectors.toList());
            }
            return List.of(UserCommandType.INFO.getConsoleName());
        }
        return Collections.emptyList();
    }
}

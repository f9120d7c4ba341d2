/*
 * Keeps a realm's gates, tokens, permissions and settings as four VersionedData parts, created
 * once per realm. Each part has two getters: one returns the VersionedData wrapper, through which
 * changes go with update(), and one returns the current object for reading. assignUserTokens uses
 * both for tokens: it reads to filter and updates to grant. It then consults world settings and
 * user data for the exile rule.
 */
package com.miravan.mine.mineshare.entity.realm;

import com.miravan.mine.mineshare.CommandHelper;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.data.VersionedData;
import com.miravan.mine.mineshare.entity.gates.WorldGates;
import com.miravan.mine.mineshare.entity.token.RealmTokens;
import com.miravan.mine.mineshare.entity.token.TokenAssignment;
import com.miravan.mine.mineshare.entity.user.UserData;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.user.UserTransformation;
import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.KeyType;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Holds the persisted state shared by the worlds of one realm as four separately versioned
 * parts. Each one's key is built from KeyType.REALM_PRIVATE, a fixed part name and the realm UUID.
 */
public class RealmData {
    private final VersionedData<WorldGates> realmGates;
    private final VersionedData<RealmTokens> realmTokens;
    private final VersionedData<RealmPermissions> realmPermissions;
    private final VersionedData<RealmSettings> realmSettings;

    public RealmData(World world, String realmUUID) {
        // Each anonymous subclass only supplies createNew, which returns an empty part of the
        // matching type; VersionedData decides when to call it.
        realmGates = new VersionedData<WorldGates>(new Key(KeyType.REALM_PRIVATE, "gates", realmUUID), world, WorldGates.class) {
            @Override
            protected WorldGates createNew() {
                return new WorldGates();
            }
        };
        realmTokens = new VersionedData<RealmTokens>(new Key(KeyType.REALM_PRIVATE, "tokens", realmUUID), world, RealmTokens.class) {
            @Override
            protected RealmTokens createNew() {
                return new RealmTokens();
            }
        };
        realmPermissions = new VersionedData<RealmPermissions>(new Key(KeyType.REALM_PRIVATE, "permissions", realmUUID), world, RealmPermissions.class) {
            @Override
            protected RealmPermissions createNew() {
                return new RealmPermissions();
            }
        };
        realmSettings = new VersionedData<RealmSettings>(new Key(KeyType.REALM_PRIVATE, "settings", realmUUID), world, RealmSettings.class) {
            @Override
            protected RealmSettings createNew() {
                return new RealmSettings();
            }
        };
    }

    /**
     * Grants the player each assigned token that exists in the realm, for the assignment's
     * duration. A player in exile who gets the exile-over token of their world leaves exile.
     */
    public void assignUserTokens(Player player, Collection<TokenAssignment> tokenAssignments) {
        // Assignments naming a token the realm does not define are dropped without notice, e.g.
        // three assignments with one unknown token give two grants and two messages.
        List<TokenAssignment> granted = tokenAssignments.stream()
                .filter(assignment -> getRealmTokens().get(assignment.getToken()) != null)
                .collect(Collectors.toList());
        // Returning here skips both the token update and the exile check when nothing is granted.
        if (granted.isEmpty()) return;
        String userId = UserTransformation.getUserId(player);
        // All grants are applied inside a single update call rather than one per assignment; the
        // filter above checked the same token names, so get() finds each one.
        realmTokens.update(tokens -> granted.forEach(assignment ->
                tokens.get(assignment.getToken()).grantUserToken(userId, assignment.getDuration())));

        // The exile-over token is read from the settings of the world the player stands in, not
        // from the realm.
        String exileOverToken = DataController.getWorldData(player.getWorld()).getWorldSettings().getExileOverToken();
        UserData userData = UserDataController.getOrCreateUserData(player);
        // The message is sent for each granted assignment, so duplicates in the input give
        // repeated messages.
        for (TokenAssignment assignment : granted) {
            CommandHelper.userInfo(player, "You have got ${token:0;user}.", assignment.getToken());
            // Exile is only lifted when the player is exiled at this point; a granted token that
            // does not match leaves exile untouched.
            if (assignment.getToken().equals(exileOverToken) && userData.getSettings().isExiled()) {
                userData.updateSettings(s -> s.setExiled(false));
                CommandHelper.userInfo(player, "Your exile is over.");
            }
        }
    }

    /**
     * Callers that change gates use this wrapper; getRealmGates only reads.
     */
    public VersionedData<WorldGates> getVersionedRealmGates() {
        return realmGates;
    }

    public WorldGates getRealmGates() {
        // Goes through getData on every call instead of caching the object in a field.
        return realmGates.getData().getObject();
    }

    public VersionedData<RealmTokens> getVersionedRealmTokens() {
        return realmTokens;
    }

    public RealmTokens getRealmTokens() {
        return realmTokens.getData().getObject();
    }

    public VersionedData<RealmPermissions> getVersionedRealmPermissions() {
        return realmPermissions;
    }

    public RealmPermissions getRealmPermissions() {
        return realmPermissions.getData().getObject();
    }

    public VersionedData<RealmSettings> getVersionedRealmSettings() {
        return realmSettings;
    }

    public RealmSettings getRealmSettings() {
        return realmSettings.getData().getObject();
    }
}

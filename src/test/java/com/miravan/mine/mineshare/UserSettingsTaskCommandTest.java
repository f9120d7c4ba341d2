/*
 * Drives the /share user, settings and task subcommands, the join handling and tab completion
 * through a stub server. Each test checks a command's boolean result, the messages a player was
 * sent, block types in the world and the per-user settings record in the store. rejoin quits a
 * player and joins the same name and operator flag again, so the join-time code runs a second
 * time. stored reads the settings back from the persisted JSON with a regex, so a test sees what
 * was written to the store and not only what the plug-in holds in memory.
 */
package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

/** The user, settings and task subcommands of /share, the join listener and the tab completion. */
class UserSettingsTaskCommandTest extends PluginTest {

    /**
     * Quits and joins under the same name and operator flag. Callers go on with the returned
     * player, as in alice = rejoin(alice).
     */
    private StubPlayer rejoin(StubPlayer player) {
        server.quit(player);
        return server.join(player.getName(), player.isOp());
    }

    /** What the player was told, without colour codes. */
    private static String plain(StubPlayer player) {
        return said(player).replaceAll("\u00A7.", "");
    }

    /**
     * Reads a whole-number field from the record under user/<uuid>/__settings by matching
     * "field":digits, so "loginCount":2 gives 2. The test fails when the field is absent.
     */
    private long stored(StubPlayer player, String field) {
        byte[] json = store.getData("user/" + player.getUniqueId() + "/__settings");
        // No space is allowed after the colon, and a negative or quoted value would not match, so
        // this relies on the compact numeric form the plug-in writes.
        Matcher m = Pattern.compile("\"" + field + "\":(\\d+)").matcher(new String(json, StandardCharsets.UTF_8));
        assertTrue(m.find(), field);
        return Long.parseLong(m.group(1));
    }

    /** Alice's zone z over chunk (1,1), y 64..65, with alice standing in it. */
    private StubPlayer inZone(String name) {
        StubPlayer alice = join(name);
        alice.lookAt(17, 64, 17);
        assertTrue(share(alice, "select"));
        assertTrue(share(alice, "zone z create"), said(alice));
        // Block (20,64,20) lies in chunk (1,1) because 20/16 = 1, so alice stands inside z for
        // zone-bound commands such as task.
        alice.teleport(new Location(world, 20.5, 64, 20.5));
        return alice;
    }

    @Test
    void joinStoresLoginsAndAppliesTheAlterEgo() {
        StubPlayer alice = join("alice");
        StubPlayer bob = join("bob");
        // firstLogin is set on the first join and is checked again after the rejoin to show that
        // it stays fixed.
        long first = stored(alice, "firstLogin");
        assertTrue(first > 0);
        assertEquals(1, stored(alice, "loginCount"));
        // With no alter ego set yet, the join greeting has no acting-as line.
        assertFalse(said(alice).contains("acting as"));

        // Setting an alter ego is refused on another player's user, and info on a name that never
        // joined also fails.
        assertFalse(share(bob, "user " + alice.getName() + " alter-ego-set Fake"), "only one's own");
        assertFalse(share(bob, "user nobody info"));
        assertTrue(share(alice, "user " + alice.getName() + " alter-ego-set Zed"), said(alice));
        // The alter ego becomes the player-list name at once, without waiting for the next login.
        assertEquals("Zed", alice.getPlayerListName());

        // The rejoin runs the join handling again: loginCount goes from 1 to 2, firstLogin keeps
        // its value and lastLogin is not older than it.
        alice = rejoin(alice);
        assertEquals(2, stored(alice, "loginCount"));
        assertEquals(first, stored(alice, "firstLogin"));
        assertTrue(stored(alice, "lastLogin") >= first);
        assertTrue(plain(alice).contains("You are acting as Zed"), said(alice));
        assertEquals("Zed", alice.getPlayerListName());
        // info on someone else's user succeeds, unlike alter-ego-set, and it shows the login count
        // and the alter ego.
        assertTrue(share(bob, "user " + alice.getName() + " info"));
        assertTrue(plain(bob).contains("logins 2") && plain(bob).contains("alter ego Zed"), said(bob));

        // alter-ego-set with no name clears the alter ego, and the next join puts the real name
        // back on the list.
        assertTrue(share(alice, "user " + alice.getName() + " alter-ego-set"));
        assertEquals(alice.getName(), rejoin(alice).getPlayerListName());
    }

    @Test
    void operatorIsToldTheWorldLacksAnOwnerGroup() {
        StubPlayer op = join("op", true);
        // The warning goes only to operators, and only while the world has no owner group.
        assertTrue(said(op).contains("has no owner group"), said(op));
        assertFalse(said(join("bob")).contains("owner group"), "not an operator");
        assertTrue(share(op, "group owners create"));
        assertTrue(share(op, "world group-set owner owners"));
        // Once group owners is the world's owner group, the operator's next join carries no
        // warning.
        assertFalse(said(rejoin(op)).contains("owner group"), "the world has an owner group with members now");
    }

    @Test
    void cageMaterialRadiusAndReset() {
        StubPlayer alice = join("alice");
        // Refused in turn: an unknown material, an item that is not a block, a negative radius,
        // and gate, which is not one of the settings sections select, locate and reset.
        assertFalse(share(alice, "settings select fix-material NOPE"));
        assertFalse(share(alice, "settings select fix-material DIAMOND"), "not a block");
        assertFalse(share(alice, "settings select restore-radius -1"));
        assertFalse(share(alice, "settings gate fix-material LIME_STAINED_GLASS"));
        assertTrue(share(alice, "settings select fix-material LIME_STAINED_GLASS"), said(alice));
        assertTrue(share(alice, "settings select restore-radius 3"), said(alice));
        alice.lookAt(1, 64, 1);
        assertTrue(share(alice, "select"));
        alice.lookAt(2, 65, 2);
        server.tick(1);
        assertTrue(share(alice, "selected"));
        // Both corners of the two-block cage are drawn in the chosen fix material.
        assertEquals("LIME_STAINED_GLASS", type(1, 64, 1));
        assertEquals("LIME_STAINED_GLASS", type(2, 65, 2));
        alice.clearMessages();
        // settings select with no key lists the current values, so the radius reads 3 here and 10
        // after the reset.
        assertTrue(share(alice, "settings select"));
        assertTrue(plain(alice).contains("restore-radius 3"), said(alice));

        // reset restores the defaults, yellow stained glass and a restore radius of 10. discard
        // ends the old selection before a new one is drawn with them.
        assertTrue(share(alice, "settings reset"), said(alice));
        assertTrue(share(alice, "discard"));
        alice.lookAt(1, 64, 1);
        assertTrue(share(alice, "select"));
        assertTrue(share(alice, "selected"));
        assertEquals("YELLOW_STAINED_GLASS", type(1, 64, 1));
        alice.clearMessages();
        assertTrue(share(alice, "settings select"));
        assertTrue(plain(alice).contains("restore-radius 10"), said(alice));
    }

    @Test
    void tasksAreToldOnJoinAndDoneOnceTheTokenIsGranted() {
        StubPlayer alice = inZone("alice");
        StubPlayer bob = join("bob");
        // Two tokens are made: key becomes the criterion of find-key and key2 the criterion of
        // other.
        assertTrue(share(alice, "token key create"));
        assertTrue(share(alice, "token key2 create"));
        // Creating a task needs the player to stand in a zone they own, so bob fails outside z and
        // then fails inside it too.
        assertFalse(share(bob, "task find-key create"), "outside of any zone");
        bob.teleport(new Location(world, 21.5, 64, 21.5));
        assertFalse(share(bob, "task find-key create"), "not an owner of the zone");

        assertTrue(share(alice, "task find-key create"), said(alice));
        assertTrue(share(alice, "task find-key criteria-add key"), said(alice));
        // A criterion must name an existing token, and nokey was never created.
        assertFalse(share(alice, "task find-key criteria-add nokey"));
        assertTrue(share(alice, "task other create"));
        assertTrue(share(alice, "task other criteria-add key2"));
        alice.clearMessages();
        assertTrue(share(alice, "task find-key info"));
        assertTrue(said(alice).contains("open") && said(alice).contains("key"), said(alice));

        alice = rejoin(alice);
        // The join message shows task names title-cased, so find-key appears as Find Key and other
        // as Other.
        assertTrue(said(alice).contains("Open tasks") && said(alice).contains("Find Key") && said(alice).contains("Other"), said(alice));

        // The gate at (5,64,5) grants the key on the way into the zone.
        assertTrue(share(alice, "discard"));
        // Gate g is a one-block selection at (5,64,5), outside z, with its destination at
        // (20,64,20), inside z.
        alice.lookAt(5, 64, 5);
        assertTrue(share(alice, "select"));
        assertTrue(share(alice, "gate g create"), said(alice));
        assertTrue(share(alice, "discard"));
        alice.lookAt(20, 64, 20);
        assertTrue(share(alice, "gate g destination-set"));
        assertTrue(share(alice, "gate g token-set key always"));
        alice.teleport(new Location(world, 5.5, 64, 5.5));
        server.tick(1);
        // One tick on the gate moves alice to about x 20 (within 1). Receiving key completes
        // find-key, because key is its only criterion.
        assertEquals(20, alice.getLocation().getBlockX(), 1);
        alice.clearMessages();
        assertTrue(share(alice, "task find-key info"));
        assertTrue(said(alice).contains("done"), said(alice));

        alice = rejoin(alice);
        // After this rejoin only Other, still waiting for key2, is listed as open.
        assertTrue(said(alice).contains("Other") && !said(alice).contains("Find Key"), said(alice));
        // criteria-delete accepts only a token that is a criterion of that task. Removing key2
        // leaves other with no criteria, and the next join then reports every task as done.
        assertFalse(share(alice, "task other criteria-delete key"), "not a criterion");
        assertTrue(share(alice, "task other criteria-delete key2"), said(alice));
        assertTrue(said(rejoin(alice)).contains("All tasks here are done"));

        // Deleting other takes it out of zone z's info while find-key stays.
        assertTrue(share(alice, "task other delete"));
        assertFalse(share(alice, "task other info"));
        alice.clearMessages();
        assertTrue(share(alice, "zone z info"));
        assertTrue(said(alice).contains("find-key") && !said(alice).contains("other"), said(alice));
    }

    @Test
    void tabCompletion() {
        StubPlayer alice = join("alice");
        StubPlayer bob = join("bob");
        // Before anything is selected, the first word offers exactly these seven. After a
        // selection, a zone and a task exist, zone, task and copy appear and select does not.
        assertEquals(List.of("select", "load", "settings", "group", "token", "user", "world"), server.tabComplete(alice, "share "));
        alice.lookAt(17, 64, 17);
        assertTrue(share(alice, "select"));
        assertTrue(share(alice, "zone z create"));
        alice.teleport(new Location(world, 20.5, 64, 20.5));
        assertTrue(share(alice, "token key create"));
        assertTrue(share(alice, "task t create"));
        List<String> first = server.tabComplete(alice, "share ");
        assertTrue(first.containsAll(List.of("zone", "task", "copy")) && !first.contains("select"), first.toString());
        assertTrue(server.tabComplete(bob, "share ").contains("zone"));
        assertFalse(server.tabComplete(bob, "share ").contains("task"), "bob stands outside of the zone");

        // A zone name is offered only to the zone's owner, so bob gets an empty list.
        assertEquals(List.of("z"), server.tabComplete(alice, "share zone "));
        assertEquals(List.of(), server.tabComplete(bob, "share zone "));
        // Completions are filtered by prefix, so snap matches only the three snapshot subcommands.
        assertEquals(List.of("snapshot-add", "snapshot-restore", "snapshot-delete"), server.tabComplete(alice, "share zone z snap"));
        assertEquals(List.of("allow-build", "allow-entrance", "owner"), server.tabComplete(alice, "share zone z group-set "));
        assertEquals(List.of("key"), server.tabComplete(alice, "share token "));
        assertEquals(List.of("info", "group-set", "delete"), server.tabComplete(alice, "share token key "));
        // A token name that does not exist offers only create.
        assertEquals(List.of("create"), server.tabComplete(bob, "share token new "));
        // Each zone and token brings an owner group named kind:name:owner, such as zone:z:owner.
        assertTrue(server.tabComplete(alice, "share group ").containsAll(List.of("zone:z:owner", "token:key:owner")));
        assertEquals(List.of("admin", "base"), server.tabComplete(alice, "share group zone:z:owner member-add "));
        // A player who does not own the group, or is not that user, is offered only info.
        assertEquals(List.of("info"), server.tabComplete(bob, "share group zone:z:owner "));
        assertEquals(List.of(alice.getName(), bob.getName()), server.tabComplete(bob, "share user "));
        assertEquals(List.of("info", "alter-ego-set"), server.tabComplete(alice, "share user " + alice.getName() + " "));
        assertEquals(List.of("info"), server.tabComplete(bob, "share user " + alice.getName() + " "));
        assertEquals(List.of("select", "locate", "reset"), server.tabComplete(alice, "share settings "));
        assertEquals(List.of("fix-material", "flex-material", "marker-material", "restore-radius"),
                server.tabComplete(alice, "share settings locate "));
        assertEquals(List.of("t"), server.tabComplete(alice, "share task "));
        assertEquals(List.of("info", "criteria-add", "criteria-delete", "delete"), server.tabComplete(alice, "share task t "));
        // criteria-add completes with token names, and key is the only token here.
        assertEquals(List.of("key"), server.tabComplete(alice, "share task t criteria-add "));
    }
}

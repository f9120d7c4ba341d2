/*
 * Tests the group and token subcommands of /share through their effects rather than their replies
 * alone. Group membership decides whether bob may break dirt inside alice's zone, and a token's
 * count rises with each trip through a gate that grants it. Group and token names are shared
 * between players, so a second create of the same name fails whoever runs it. Owner slots are
 * filled with groups, and a player's rights to inspect or delete follow from membership in the
 * group set for the slot. The helper grantingGate must run before travel, since a teleport onto
 * (5,64,5) moves a player only once the gate has a destination.
 */
package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

/** The group and token subcommands of /share, seen in who may build in a zone and what a gate grants. */
class GroupTokenCommandTest extends PluginTest {

    @Test
    void groupMembersDecideWhoBuilds() {
        // Boss joins as op and gives the world an owner group before alice and bob join, and
        // neither of them is added to it.
        StubPlayer boss = join("boss", true);
        assertTrue(share(boss, "group owners create"));
        assertTrue(share(boss, "world group-set owner owners"), said(boss));
        StubPlayer alice = join("alice");
        StubPlayer bob = join("bob");

        assertTrue(share(alice, "group crew create"), said(alice));
        assertFalse(share(bob, "group crew create"), "it exists");
        // The zone is selected from alice's view at (17,64,17). Bob's break at (20,64,20) later
        // succeeds once he is in crew, so that block lies inside z's allow-build rule.
        alice.lookAt(17, 64, 17);
        assertTrue(share(alice, "select"));
        assertTrue(share(alice, "zone z create"), said(alice));
        assertTrue(share(alice, "discard"));
        assertTrue(share(alice, "zone z group-set allow-build crew"), said(alice));
        world.setBlock(20, 64, 20, "DIRT");
        assertFalse(server.breakBlock(bob, 20, 64, 20));

        // member-add takes a role, a kind and a name, here role base and kind user. "nobody" is
        // refused as an unknown user, and "boss" is refused as a role.
        assertTrue(share(alice, "group crew member-add base user " + bob.getName()), said(alice));
        assertFalse(share(alice, "group crew member-add base user nobody"));
        assertFalse(share(alice, "group crew member-add boss user " + bob.getName()), "no such role");
        // Bob is a member but no admin: he may look, not change.
        assertFalse(share(bob, "group crew member-delete base user " + alice.getName()));
        assertFalse(share(bob, "group crew delete"));
        bob.clearMessages();
        // A plain member may run info, which lists both the creator alice and bob.
        assertTrue(share(bob, "group crew info"), said(bob));
        assertTrue(said(bob).contains(alice.getName()) && said(bob).contains(bob.getName()), said(bob));
        assertTrue(server.breakBlock(bob, 20, 64, 20));

        // The dirt is set again because bob broke it at the step before.
        world.setBlock(20, 64, 20, "DIRT");
        assertTrue(share(alice, "group crew member-delete base user " + bob.getName()), said(alice));
        // A second delete of the same member is refused rather than ignored.
        assertFalse(share(alice, "group crew member-delete base user " + bob.getName()), "no longer a member");
        assertFalse(server.breakBlock(bob, 20, 64, 20));
        assertEquals("DIRT", type(20, 64, 20));

        assertTrue(share(alice, "group crew delete"), said(alice));
        assertFalse(share(alice, "group crew info"));
    }

    /** A gate at (5,64,5) that grants the token to whoever travels to (20,64,20). */
    private void grantingGate(StubPlayer player, String token) {
        player.lookAt(5, 64, 5);
        assertTrue(share(player, "select"));
        assertTrue(share(player, "gate g create"), said(player));
        assertTrue(share(player, "discard"));
        player.lookAt(20, 64, 20);
        assertTrue(share(player, "gate g destination-set"), said(player));
        assertTrue(share(player, "gate g token-set " + token + " always"), said(player));
    }

    /**
     * Teleports onto the gate and lets one tick pass for the plug-in to move the player. The delta
     * of 1 accepts x from 19 to 21 around the destination.
     */
    private void travel(StubPlayer player) {
        player.teleport(new Location(world, 5.5, 64, 5.5));
        server.tick(1);
        assertEquals(20, player.getLocation().getBlockX(), 1);
    }

    @Test
    void tokenCreateGrantOwnersAndDelete() {
        StubPlayer alice = join("alice");
        StubPlayer bob = join("bob");
        assertTrue(share(alice, "token key create"), said(alice));
        assertFalse(share(alice, "token key create"), "it exists");
        grantingGate(alice, "key");
        // Two trips through the gate grant the token twice, so info reports count=2 along with the
        // text token:key:owner.
        travel(alice);
        travel(alice);
        alice.clearMessages();
        assertTrue(share(alice, "token key info"), said(alice));
        assertTrue(said(alice).contains("count=2"), said(alice));
        assertTrue(said(alice).contains("token:key:owner"), said(alice));

        // Owners come from the group set for the slot.
        assertFalse(share(bob, "token key info"));
        // Bob joins crew, and crew then fills the token's owner slot. That gives bob info and
        // delete rights, while the unknown slot keeper is refused.
        assertTrue(share(alice, "group crew create"));
        assertTrue(share(alice, "group crew member-add base user " + bob.getName()));
        assertFalse(share(alice, "token key group-set keeper crew"), "no such slot");
        assertTrue(share(alice, "token key group-set owner crew"), said(alice));
        assertTrue(share(bob, "token key info"), said(bob));

        assertTrue(share(bob, "token key delete"), said(bob));
        assertFalse(share(alice, "token key info"));
        // The gate still names the deleted token. Bob's trip grants him nothing, so his user info
        // shows no Tokens section.
        travel(bob);
        bob.clearMessages();
        assertTrue(share(bob, "user " + bob.getName() + " info"));
        assertFalse(said(bob).contains("Tokens"), "a deleted token is granted no more: " + said(bob));
    }
}

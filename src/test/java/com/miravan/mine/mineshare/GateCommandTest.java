package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

class GateCommandTest extends PluginTest {

    /** The player selects the column (x,64,z)-(x,65,z) and creates the gate there. */
    private void createGate(StubPlayer player, String gate, int x, int z) {
        // Lower corner at y=64, upper at y=65; the tick lets the selection follow the second look
        // before create.
        player.lookAt(x, 64, z);
        assertTrue(share(player, "select"));
        player.lookAt(x, 65, z);
        server.tick(1);
        assertTrue(share(player, "gate " + gate + " create"), said(player));
        assertTrue(share(player, "discard"));
    }

    /** Within a block of (x,z), standing at y or a block above it. */
    private static void assertNear(Location at, int x, int y, int z) {
        // The y test accepts blockY equal to y or y+1: with y=64, 64 and 65 give 0.5 and pass,
        // while 63 and 66 give 1.5 and fail.
        assertTrue(Math.abs(at.getBlockX() - x) <= 1 && Math.abs(at.getBlockY() - y - 0.5) < 1
                && Math.abs(at.getBlockZ() - z) <= 1, at.toString());
    }

    @Test
    void createConfigureTravelAndDelete() {
        StubPlayer alice = join("alice");
        StubPlayer bob = join("bob");
        createGate(alice, "g", 5, 5);
        assertTrue(share(alice, "group crew create"));
        assertTrue(share(alice, "token key create"));

        // The spot alice looks at becomes the gate's destination.
        alice.lookAt(20, 64, 20);
        assertTrue(share(alice, "gate g destination-set"));
        assertTrue(share(alice, "gate g token-set key always"), said(alice));
        assertTrue(share(alice, "gate g group-set owner crew"), said(alice));
        alice.clearMessages();
        assertTrue(share(alice, "gate g info"));
        assertTrue(said(alice).contains("key"), said(alice));

        // Not in the owner group: refused, and the gate stays.
        assertFalse(share(bob, "gate g info"));
        assertFalse(share(bob, "gate g delete"));

        // Alice travels by command here; the walk-through trip is tested below.
        assertTrue(share(alice, "gate g gate-goto"), said(alice));
        assertNear(alice.getLocation(), 5, 64, 5);
        assertTrue(share(alice, "gate g destination-goto"), said(alice));
        assertNear(alice.getLocation(), 20, 64, 20);

        // A token removed from the gate is not granted to who travels through it.
        assertTrue(share(alice, "gate g token-delete key"));
        // Stepping into the gate column and ticking sends her to the destination.
        alice.teleport(new Location(world, 5.5, 65, 5.5));
        server.tick(1);
        assertNear(alice.getLocation(), 20, 64, 20);
        alice.clearMessages();
        assertTrue(share(alice, "token key info"), said(alice));
        // No count= line means the removed token was not granted on this trip.
        assertFalse(said(alice).contains("count="), said(alice));

        assertTrue(share(alice, "gate g delete"));
        assertFalse(share(alice, "gate g info"));
        // After delete the gate no longer teleports, so she stays at x=5.
        alice.teleport(new Location(world, 5.5, 64, 5.5));
        server.tick(1);
        assertEquals(5, alice.getLocation().getBlockX());
    }

    @Test
    void tokenAndGroupChecks() {
        StubPlayer alice = join("alice");
        StubPlayer bob = join("bob");
        assertTrue(share(alice, "token key create"));
        createGate(bob, "bg", 8, 8);

        // TokenCommandHelper: an unknown token, a token bob may not assign.
        assertFalse(share(bob, "gate bg token-set nokey always"));
        // The token key belongs to alice, so bob may not assign it yet.
        assertFalse(share(bob, "gate bg token-set key always"), said(bob));
        // GroupCommandHelper: an unknown slot, an unknown group.
        assertFalse(share(bob, "gate bg group-set nowner all"));
        // Each bad value fails on its own: nowner is no slot, and nogroup is no group.
        assertFalse(share(bob, "gate bg group-set owner nogroup"));

        // With the assign right granted through the token's group, bob may assign it.
        assertTrue(share(alice, "token key group-set assign all"), said(alice));
        assertTrue(share(bob, "gate bg token-set key 30m"), said(bob));
    }
}

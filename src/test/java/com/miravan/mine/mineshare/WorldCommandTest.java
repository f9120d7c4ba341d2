/*
 * Tests the world-level /share commands. A group made owner through world group-set owner is
 * allowed to set rules, the exile token and point, and the spawn, and to read world info, while
 * other players are refused. Creating and deleting an added world is for operators only, not for
 * world owners. A gate whose destination lies in a deleted world leaves the player where they
 * were.
 */
package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

class WorldCommandTest extends PluginTest {

    @Test
    void ownerSetsUpTheWorld() {
        StubPlayer alice = join("alice");
        StubPlayer bob = join("bob");
        assertTrue(share(alice, "group owners create"));
        assertTrue(share(alice, "world group-set owner owners"), said(alice));
        // Bob is not in the owner group, so even world info is refused.
        assertFalse(share(bob, "world info"));
        assertFalse(share(bob, "world rule-set forbid-arson"));

        // rule-set takes several rules in one command. Info later lists both of them,
        // allow-lava-buckets, the exile token free, and no unset point.
        assertTrue(share(alice, "world rule-set forbid-arson forbid-drop-items"), said(alice));
        assertTrue(share(alice, "token free create"));
        assertTrue(share(alice, "world exile-over-token-set free"));
        alice.lookAt(30, 64, 30);
        assertTrue(share(alice, "world exile-location-set"));
        alice.lookAt(7, 64, 7);
        assertTrue(share(alice, "world spawn-location-set"));
        // spawn-location-set uses the block being looked at, so the world spawn becomes x 7, z 7.
        assertEquals(7, world.getSpawnLocation().getBlockX());
        assertEquals(7, world.getSpawnLocation().getBlockZ());

        alice.clearMessages();
        assertTrue(share(alice, "world info"));
        String info = said(alice);
        assertTrue(info.contains("forbid-arson") && info.contains("forbid-drop-items") && info.contains("allow-lava-buckets")
                && info.contains("free") && !info.contains("point is not set"), info);

        // exile-location-goto lands within one block of x 30, z 30, the point set above.
        assertTrue(share(alice, "world exile-location-goto"), said(alice));
        assertTrue(Math.abs(alice.getLocation().getBlockX() - 30) <= 1 && Math.abs(alice.getLocation().getBlockZ() - 30) <= 1,
                alice.getLocation().toString());
        // An unknown rule is refused.
        assertFalse(share(alice, "world rule-set forbid-nothing"));
    }

    @Test
    void operatorCreatesAndDeletesAnAddedWorld() {
        StubPlayer op = join("op", true);
        StubPlayer owner = join("owner");
        assertTrue(share(op, "group owners create"));
        // member-add base user <name> puts owner into owners, which makes them a world owner
        // without operator rights.
        assertTrue(share(op, "group owners member-add base user " + owner.getName()), said(op));
        assertTrue(share(op, "world group-set owner owners"));

        // A world owner who is not an operator may neither create nor delete.
        assertFalse(share(owner, "world create extra NORMAL NORMAL"));
        assertNull(server.getWorld("extra"));

        assertTrue(share(op, "world create extra NORMAL NORMAL"), said(op));
        assertNotNull(server.getWorld("extra"));
        assertFalse(share(owner, "world delete extra"));
        // The world named world cannot be deleted, even by an operator.
        assertFalse(share(op, "world delete world"));

        // Gate g is built in world at (5,64,5) and opened to all for travel. Its destination,
        // (3,64,3), is set in extra while op stands there.
        op.lookAt(5, 64, 5);
        assertTrue(share(op, "select"));
        assertTrue(share(op, "gate g create"), said(op));
        assertTrue(share(op, "gate g group-set allow-travel all"), said(op));
        assertTrue(share(op, "discard"));
        assertTrue(share(op, "world goto extra"), said(op));
        assertEquals("extra", op.getWorld().getName());
        op.lookAt(3, 64, 3);
        assertTrue(share(op, "gate g destination-set"), said(op));
        assertTrue(share(op, "world goto world"), said(op));
        assertEquals("world", op.getWorld().getName());

        assertTrue(share(op, "world delete extra"), said(op));
        assertNull(server.getWorld("extra"));
        // Once extra is deleted, goto reports it missing and world is still there.
        assertFalse(share(op, "world goto extra"));
        assertTrue(said(op).contains("There is no world extra"), said(op));
        assertNotNull(server.getWorld("world"));
        // A gate into the deleted world takes nobody anywhere, and the tick goes on.
        owner.teleport(new Location(server.getWorld("world"), 5.5, 64, 5.5));
        server.tick(1);
        assertEquals("world", owner.getWorld().getName());
    }
}

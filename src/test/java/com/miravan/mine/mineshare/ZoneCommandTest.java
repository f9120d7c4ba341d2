/*
 * Tests the /share zone subcommands on one zone z. The world's owner group is boss's, so alice and
 * bob are held to the zone rules. The tests cover refused creates, group settings, entrance
 * blocking checked through block breaks, zone-goto, snapshots with restore and delete, and zone
 * deletion. select picks a two-corner box from look positions and a tick, and ownerOfZone gives
 * alice zone z made from a small box inside chunk (1,1).
 */
package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

/** The zone subcommands of /share. Zone z covers chunk (1,1): x and z 16..31, y 64..65. */
class ZoneCommandTest extends PluginTest {

    /** A world owner group of its own, so that the other players are held to the zone rules. */
    private void worldOwnedByOthers() {
        StubPlayer boss = join("boss", true);
        assertTrue(share(boss, "group owners create"));
        assertTrue(share(boss, "world group-set owner owners"), said(boss));
    }

    /**
     * The first corner is fixed by the select command. The second comes from where the player
     * looks, followed by one tick, so y always spans 64..65.
     */
    private void select(StubPlayer player, int x1, int z1, int x2, int z2) {
        player.lookAt(x1, 64, z1);
        assertTrue(share(player, "select"), said(player));
        player.lookAt(x2, 65, z2);
        server.tick(1);
    }

    private StubPlayer ownerOfZone() {
        worldOwnedByOthers();
        StubPlayer alice = join("alice");
        // The box 17..18 lies in chunk (1,1) because 17/16 = 1, which is the chunk the class
        // comment gives z.
        select(alice, 17, 17, 18, 18);
        assertTrue(share(alice, "zone z create"), said(alice));
        return alice;
    }

    @Test
    void createRefusalsGroupsAndEntrance() {
        StubPlayer alice = ownerOfZone();
        StubPlayer bob = join("bob");
        assertTrue(share(alice, "discard"));

        // Touching zone z (chunks 1..2), and past 200 chunks (16 by 16 chunks): both refused.
        select(bob, 30, 30, 40, 40);
        assertFalse(share(bob, "zone other create"));
        assertTrue(said(bob).contains("touches other zones"), said(bob));
        assertTrue(share(bob, "discard"));
        select(bob, 64, 64, 304, 304);
        assertFalse(share(bob, "zone big create"));
        assertTrue(said(bob).contains("max size"), said(bob));
        assertTrue(share(bob, "discard"));
        assertFalse(share(alice, "zone big info"), "no zone was made");
        assertFalse(share(bob, "zone z info"), "bob does not own z");

        assertTrue(share(alice, "zone z group-set allow-build all"), said(alice));
        // group-set needs an existing group, and nogroup was never created.
        assertFalse(share(alice, "zone z group-set allow-entrance nogroup"));
        alice.clearMessages();
        assertTrue(share(alice, "zone z info"));
        // info shows each group setting as name=(...), so allow-build set to all reads
        // allow_build=( with all.
        assertTrue(said(alice).contains("allow_build=(") && said(alice).contains("all"), said(alice));

        world.setBlock(20, 64, 20, "DIRT");
        world.setBlock(40, 64, 40, "DIRT");
        // With entrance limited to zone:z:owner, bob cannot break a block inside z even though
        // allow-build is all. He can still break at (40,64,40), outside z, and alice, an owner,
        // can break inside.
        assertTrue(share(alice, "zone z group-set allow-entrance zone:z:owner"), said(alice));
        bob.clearMessages();
        assertFalse(server.breakBlock(bob, 20, 64, 20));
        assertEquals("DIRT", type(20, 64, 20));
        assertTrue(said(bob).contains("can't enter"), said(bob));
        assertTrue(server.breakBlock(bob, 40, 64, 40), "outside the zone");
        assertTrue(server.breakBlock(alice, 20, 64, 20));
    }

    @Test
    void gotoSnapshotsAndDelete() {
        StubPlayer alice = ownerOfZone();
        // The first snapshot of z is stored under world/<uid>/zone-z-0, and its version is null
        // again after snapshot-delete 0.
        String stored = "world/" + world.getUID() + "/zone-z-0";
        world.setBlock(20, 64, 20, "DIRT");
        // (16,64,20) is on z's edge, where the selection cage is drawn.
        world.setBlock(16, 64, 20, "DIRT");
        assertTrue(share(alice, "zone z snapshot-add"), said(alice));
        assertNotNull(store.getVersion(stored));
        world.setBlock(20, 64, 20, "SAND");
        world.setBlock(21, 65, 21, "GLASS");
        world.setBlock(16, 64, 20, "SAND");

        // Sent next to the zone (a ring one block around it), with the zone selected.
        alice.teleport(new Location(world, 100.5, 64, 100.5));
        // From (100,64,100), zone-goto puts alice on the ring one block outside z, where x or z is
        // 15 or 32. It also selects z, so the cage corners (16,64,16) and (31,65,31) turn yellow
        // stained glass.
        assertTrue(share(alice, "zone z zone-goto"), said(alice));
        Location at = alice.getLocation();
        int x = at.getBlockX(), z = at.getBlockZ();
        assertTrue(x >= 15 && x <= 32 && z >= 15 && z <= 32 && (x == 15 || x == 32 || z == 15 || z == 32), at.toString());
        assertEquals("YELLOW_STAINED_GLASS", type(16, 64, 16));
        assertEquals("YELLOW_STAINED_GLASS", type(31, 65, 31));

        // The restore drops that selection first: its discard keeps the restored edge (16,64,20).
        assertTrue(share(alice, "zone z snapshot-restore 0"), said(alice));
        // Blocks go back to their state at the snapshot: (20,64,20) is DIRT again and (21,65,21)
        // is AIR, because the GLASS was placed after the snapshot.
        assertEquals("DIRT", type(20, 64, 20));
        assertEquals("AIR", type(21, 65, 21));
        assertEquals("AIR", type(17, 64, 17), "the selection's cage is not part of the snapshot");
        assertTrue(share(alice, "discard"));
        assertEquals("DIRT", type(16, 64, 20));
        // Only snapshot 0 exists, so index 1 is refused, and after snapshot-delete 0 index 0 is
        // refused as well.
        assertFalse(share(alice, "zone z snapshot-restore 1"));

        assertTrue(share(alice, "zone z snapshot-delete 0"), said(alice));
        assertNull(store.getVersion(stored));
        assertFalse(share(alice, "zone z snapshot-restore 0"));

        assertTrue(share(alice, "zone z delete"), said(alice));
        assertFalse(share(alice, "zone z info"));
        StubPlayer bob = join("bob");
        world.setBlock(20, 64, 20, "DIRT");
        // With z deleted, its entrance rules are gone too, so bob, newly joined, breaks
        // (20,64,20).
        assertTrue(server.breakBlock(bob, 20, 64, 20), "no zone holds bob back any more");
    }
}

package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.type.Door;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

/**
 * The plug-in enabled as the server does it, its command, a listener, and the work that
 * runs on every tick.
 */
class StartTest extends PluginTest {

    /** Makes alice the world's owner, so that zones and gates of hers bind other players. */
    private StubPlayer owner() {
        StubPlayer alice = join("alice", true);
        assertTrue(share(alice, "group owners create"));
        assertTrue(share(alice, "world group-set owner owners"));
        return alice;
    }

    private void select(StubPlayer player, int x1, int y1, int z1, int x2, int y2, int z2) {
        player.lookAt(x1, y1, z1);
        assertTrue(share(player, "select"));
        player.lookAt(x2, y2, z2);
        // The tick lets the moving corner follow the new target; without it, selected would fix
        // the cage before the second corner moved.
        server.tick(1);
        assertTrue(share(player, "selected"));
    }

    @Test
    void commandAndListenerAreRegistered() {
        StubPlayer alice = join("alice");
        // PlayerJoinListener, reached through the join event, tells the player where they are.
        assertTrue(said(alice).contains("outside of any zone"), said(alice));
        // Each join tells it, though the zone is the same.
        StubPlayer again = server.join(alice.getName(), false);
        assertTrue(said(again).contains("outside of any zone"), said(again));
        alice = again;
        world.setBlock(2, 64, 2, "DIRT");
        alice.lookAt(2, 64, 2);
        assertTrue(server.command(alice, "share select"));
        // Select marks the looked-at block, the moving corner, with red glass in place of the
        // dirt.
        assertEquals("RED_STAINED_GLASS", type(2, 64, 2));
    }

    @Test
    void ticksAnimateTheCageAndMoveTheCorner() {
        StubPlayer alice = join("alice");
        alice.lookAt(2, 64, 2);
        share(alice, "select");
        alice.lookAt(5, 66, 5);
        server.tick(1);
        // The moving corner followed the target block: the cage now spans both corners.
        assertEquals("RED_STAINED_GLASS", type(5, 66, 5));
        // (3,64,2) lies on the edge from (2,64,2) towards (5,64,2), so it takes the white edge
        // glass.
        assertEquals("WHITE_STAINED_GLASS", type(3, 64, 2));
        // The animation restores the edges in front of the player and paints them again.
        alice.teleport(new Location(world, 3.5, 64, 0.5, 0, 0));
        server.tick(4);
        // After four ticks that edge shows the block the glass replaced, air here; the fifth tick
        // paints it again.
        assertEquals("AIR", type(3, 64, 2));
        server.tick(1);
        assertEquals("WHITE_STAINED_GLASS", type(3, 64, 2));
    }

    @Test
    void playerIsSentOutOfAZoneTheyMayNotEnter() {
        StubPlayer alice = owner();
        select(alice, 20, 64, 20, 21, 70, 21);
        assertTrue(share(alice, "zone home create"), said(alice));
        assertTrue(share(alice, "zone home group-set allow-entrance owners"), said(alice));
        StubPlayer bob = join("bob");
        bob.teleport(new Location(world, 20.5, 64, 20.5));
        server.tick(1);
        int x = bob.getLocation().getBlockX(), z = bob.getLocation().getBlockZ();
        // The zone is widened to the whole chunk (1,1), x and z 16..31, so bob must end outside
        // that square, not just outside 20..21.
        assertFalse(x >= 16 && x < 32 && z >= 16 && z < 32, "bob is still in the zone at " + x + "," + z);
    }

    @Test
    void gateSendsTravellersToTheDestinationWithItsTokens() {
        StubPlayer alice = owner();
        assertTrue(share(alice, "token pass create"), said(alice));
        select(alice, 5, 64, 5, 5, 65, 5);
        assertTrue(share(alice, "gate door create"), said(alice));
        alice.lookAt(40, 64, 40);
        assertTrue(share(alice, "gate door destination-set"));
        assertTrue(share(alice, "gate door token-set pass always"), said(alice));
        assertTrue(share(alice, "gate door group-set allow-travel all"), said(alice));
        share(alice, "discard");

        StubPlayer bob = join("bob");
        bob.teleport(new Location(world, 5.5, 64, 5.5));
        server.tick(1);
        Location arrived = bob.getLocation();
        // One block either way around the destination (40,64,40) is allowed.
        assertTrue(Math.abs(arrived.getBlockX() - 40) <= 1 && Math.abs(arrived.getBlockZ() - 40) <= 1, "bob is at " + arrived);
        assertTrue(share(bob, "user " + bob.getName() + " info"));
        assertTrue(said(bob).contains("pass"), said(bob));
    }

    @Test
    void openedDoorClosesAfterTenSeconds() throws InterruptedException {
        StubPlayer alice = join("alice");
        world.setBlock(3, 64, 3, "OAK_DOOR[half=lower]");
        world.setBlock(3, 65, 3, "OAK_DOOR[half=upper]");
        assertTrue(server.click(alice, 3, 64, 3));
        assertTrue(((Door) world.getBlockAt(3, 64, 3).getBlockData()).isOpen());
        server.tick(1);
        assertTrue(((Door) world.getBlockAt(3, 64, 3).getBlockData()).isOpen());
        // The door closes on wall-clock time, not on ticks. One tick after the click leaves it
        // open, and the tick after 10.1 s closes it.
        Thread.sleep(10_100);
        server.tick(1);
        assertFalse(((Door) world.getBlockAt(3, 64, 3).getBlockData()).isOpen());
    }

    @Test
    void cagesLeftAtDisableAreRestoredAtTheNextEnable() {
        StubPlayer alice = join("alice");
        world.setBlock(2, 64, 2, "DIRT");
        select(alice, 2, 64, 2, 4, 65, 4);
        assertEquals("YELLOW_STAINED_GLASS", type(2, 64, 2));
        // With no clipboard, discard and locate leave carol nothing that the disable would back up.
        StubPlayer carol = join("carol");
        carol.lookAt(8, 64, 8);
        assertTrue(share(carol, "discard"));
        share(carol, "locate");
        server.disablePlugins();
        assertEquals("YELLOW_STAINED_GLASS", type(2, 64, 2));
        // The new instance is loaded from the same data folder, and its enable puts back the dirt
        // and air under the cage.
        plugin = server.loadPlugin(plugin.getDataFolder());
        assertEquals("DIRT", type(2, 64, 2));
        assertEquals(Material.AIR.name(), type(3, 65, 2));
    }
}

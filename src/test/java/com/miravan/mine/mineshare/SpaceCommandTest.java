package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

/**
 * The space subcommands of /share. Space s is the wall (10,64,10)-(12,65,10); frame 0 has dirt in its
 * middle column (11,64..65,10), frame 1 air. Its trigger is a door at (14,64,10).
 */
class SpaceCommandTest extends PluginTest {

    private String frameKey(int index) {
        // Frames are stored per world UID and frame index, from 0.
        return "world/" + world.getUID() + "/space-s-" + index;
    }

    private void column(String material) {
        world.setBlock(11, 64, 10, material);
        world.setBlock(11, 65, 10, material);
    }

    /** Alice makes space s with its two frames and its trigger door t. */
    private StubPlayer spaceWithFramesAndTrigger() {
        StubPlayer alice = join("alice");
        // create needs a selection to give the space its box.
        assertFalse(share(alice, "space s create"), "nothing selected");
        alice.lookAt(10, 64, 10);
        assertTrue(share(alice, "select"));
        alice.lookAt(12, 65, 10);
        server.tick(1);
        assertTrue(share(alice, "space s create"), said(alice));
        assertFalse(share(alice, "space s create"), "it exists");
        assertTrue(share(alice, "discard"));

        column("DIRT");
        assertTrue(share(alice, "space s frame-add"), said(alice));
        column("AIR");
        assertTrue(share(alice, "space s frame-add"), said(alice));
        assertNotNull(store.getVersion(frameKey(0)));
        assertNotNull(store.getVersion(frameKey(1)));

        world.setBlock(14, 64, 10, "OAK_DOOR[half=lower]");
        world.setBlock(14, 65, 10, "OAK_DOOR[half=upper]");
        alice.lookAt(14, 65, 10);
        // Looking at the upper half of the door adds the trigger for the door.
        assertTrue(share(alice, "space s trigger-add t"), said(alice));
        return alice;
    }

    @Test
    void framesTriggerDoorPlaysThemAndClosesAfterTheOpenDuration() throws InterruptedException {
        StubPlayer alice = spaceWithFramesAndTrigger();
        // Frames, trigger and state come back from the store after a restart.
        server.disablePlugins();
        // Loaded from the same data folder, so only what reached the store and the folder
        // survives.
        plugin = server.loadPlugin(plugin.getDataFolder());
        assertTrue(share(alice, "space s frame-render 0"), said(alice));
        assertEquals("DIRT", type(11, 65, 10));
        column("GLASS");
        // A punch on the door does not trigger the space.
        server.callEvent(new PlayerInteractEvent(alice, Action.LEFT_CLICK_BLOCK, null, world.getBlockAt(14, 64, 10), BlockFace.UP));
        server.tick(2);
        assertEquals("GLASS", type(11, 64, 10));

        // Opening: frame 0 on the first tick, frame 1 (open) on the second, then it stands open.
        assertTrue(share(alice, "space s open-duration-set 1s"), said(alice));
        assertTrue(server.click(alice, 14, 64, 10));
        server.tick(1);
        assertEquals("DIRT", type(11, 64, 10));
        server.tick(1);
        assertEquals("AIR", type(11, 64, 10));
        server.tick(3);
        assertEquals("AIR", type(11, 65, 10));

        // Standing open for the open duration, it closes back to frame 0.
        Thread.sleep(1100);
        server.tick(2);
        assertEquals("DIRT", type(11, 64, 10));
        assertTrue(share(alice, "space s open-duration-set 0s"), said(alice));

        // Clicking the upper half of the door triggers as well; a deleted trigger does not.
        assertTrue(server.click(alice, 14, 65, 10));
        server.tick(2);
        assertEquals("AIR", type(11, 64, 10));
        assertTrue(share(alice, "space s trigger-delete t"), said(alice));
        assertFalse(share(alice, "space s trigger-delete t"), "no such trigger");
        assertTrue(server.click(alice, 14, 64, 10));
        server.tick(2);
        assertEquals("AIR", type(11, 64, 10));

        assertTrue(share(alice, "space s frame-delete 1"), said(alice));
        // Only frame 1 leaves the store; frame 0 is kept.
        assertNull(store.getVersion(frameKey(1)));
        assertNotNull(store.getVersion(frameKey(0)));
        alice.clearMessages();
        share(alice, "space s frame-render 1");
        assertTrue(said(alice).contains("not been rendered"), said(alice));
    }

    @Test
    void infoTokensOwnersGotosAndDelete() {
        StubPlayer alice = spaceWithFramesAndTrigger();
        StubPlayer bob = join("bob");
        assertTrue(share(alice, "token key create"));
        assertTrue(share(alice, "group crew create"));

        assertTrue(share(alice, "space s token-set key 30m"), said(alice));
        // The player whose click triggers the space gets its tokens.
        assertTrue(server.click(bob, 14, 64, 10));
        assertTrue(share(bob, "user " + bob.getName() + " info"));
        assertTrue(said(bob).contains("key"), said(bob));
        assertTrue(share(alice, "space s group-set owner crew"), said(alice));
        alice.clearMessages();
        assertTrue(share(alice, "space s info"));
        assertTrue(said(alice).contains("key") && said(alice).contains("crew"), said(alice));
        assertTrue(share(alice, "space s token-delete key"), said(alice));
        alice.clearMessages();
        assertTrue(share(alice, "space s info"));
        // With no token left, info shows no Tokens section.
        assertFalse(said(alice).contains("Tokens"), said(alice));

        // Not in the owner group: bob may do nothing to s.
        assertFalse(share(bob, "space s info"));
        assertFalse(share(bob, "space s delete"));

        // Sent to a free floor spot around the trigger, then on the ring around the space (which
        // NearLocation searches one and two blocks above the floor).
        alice.teleport(new Location(world, 40.5, 64, 40.5));
        assertTrue(share(alice, "space s trigger-goto t"), said(alice));
        Location at = alice.getLocation();
        // Within one block of the door (14,64,10) in x and z, at floor height 64.
        assertTrue(Math.abs(at.getBlockX() - 14) <= 1 && at.getBlockY() == 64 && Math.abs(at.getBlockZ() - 10) <= 1, at.toString());
        assertFalse(share(alice, "space s trigger-goto nothere"));
        alice.teleport(new Location(world, 40.5, 64, 40.5));
        assertTrue(share(alice, "space s space-goto"), said(alice));
        at = alice.getLocation();
        int x = at.getBlockX(), z = at.getBlockZ();
        // The space is x 10..12, z 10: the ring is x 9..13, z 9..11, and the row z 10 counts only
        // at x 9 or 13.
        assertTrue(x >= 9 && x <= 13 && z >= 9 && z <= 11 && at.getBlockY() >= 64 && (x == 9 || x == 13 || z != 10), at.toString());

        assertTrue(share(alice, "space s delete"), said(alice));
        assertNull(store.getVersion(frameKey(0)));
        assertFalse(share(alice, "space s info"));

        // Past the size limit for a player who is no world owner, however large the sides.
        assertTrue(share(alice, "group owners create"));
        assertTrue(share(alice, "world group-set owner owners"));
        bob.lookAt(100, 64, 100);
        assertTrue(share(bob, "select"));
        // Box (100..1399, 64..1363, 100..1399): 1300 blocks on each side.
        bob.lookAt(1399, 1363, 1399);
        server.tick(1);
        bob.clearMessages();
        assertFalse(share(bob, "space big create"));
        assertTrue(said(bob).contains("greater than max size"), said(bob));
    }
}

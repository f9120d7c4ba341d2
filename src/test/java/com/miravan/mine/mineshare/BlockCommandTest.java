/*
 * Tests the block subcommands of /share by acting as joined players and checking what the world
 * and the plug-in's messages show afterwards. A block is registered under a name by looking at it
 * and running "block NAME create". Later commands name it, or use $ for the block the player looks
 * at. Tokens, owner and change groups, and inventory rewards are then set on it, and the tests
 * check who may break, open, inspect or delete it. Each test starts with a fresh store, world and
 * plug-in from PluginTest, so blocks set here exist only for that test. Replies pile up in a
 * player's messages, so the tests clear them before checking the text of one answer.
 */
package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.data.type.Door;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

/** The block subcommands of /share: a door at (5,64,5), a chest at (7,64,5), a lever at (9,64,5). */
class BlockCommandTest extends PluginTest {

    /**
     * Points the player's view at (x,y,z) first, since create registers the looked-at block. If
     * create is refused, the assertion shows everything the player was told.
     */
    private void create(StubPlayer player, String name, int x, int y, int z) {
        player.lookAt(x, y, z);
        assertTrue(share(player, "block " + name + " create"), said(player));
    }

    /**
     * Places both halves of an oak door and registers it by the upper half at (5,65,5). doorOpen
     * reads the lower half, and protectedDoorAndOwners clicks both halves, so the tests expect one
     * registered door to cover both blocks.
     */
    private StubPlayer aliceWithDoor() {
        StubPlayer alice = join("alice");
        world.setBlock(5, 64, 5, "OAK_DOOR[half=lower]");
        world.setBlock(5, 65, 5, "OAK_DOOR[half=upper]");
        create(alice, "door", 5, 65, 5);
        return alice;
    }

    /**
     * The cast to Door holds only while (5,64,5) is still an oak door half. A test that breaks or
     * replaces it before calling this would fail with a ClassCastException.
     */
    private boolean doorOpen() {
        return ((Door) world.getBlockAt(5, 64, 5).getBlockData()).isOpen();
    }

    @Test
    void createInfoCannotBeBrokenAndDelete() {
        StubPlayer alice = aliceWithDoor();
        StubPlayer bob = join("bob");
        // Alice now looks at (6,63,6), which the assertion message calls stone. Create is refused
        // there, and "$ info" is refused because no registered block lies under her view.
        alice.lookAt(6, 63, 6);
        assertFalse(share(alice, "block rock create"), "stone is no door, chest or switch");
        assertFalse(share(alice, "block $ info"), "no block there");
        world.setBlock(7, 64, 5, "CHEST");
        create(alice, "box", 7, 64, 5);
        world.setBlock(9, 64, 5, "LEVER");
        create(alice, "switch", 9, 64, 5);

        // Registered blocks cannot be broken, by anyone.
        assertFalse(server.breakBlock(bob, 5, 65, 5));
        // Even alice, who registered the chest, cannot break it. The type checks show that both
        // refused breaks left the blocks in place.
        assertFalse(server.breakBlock(alice, 7, 64, 5));
        assertEquals("OAK_DOOR", type(5, 65, 5));
        assertEquals("CHEST", type(7, 64, 5));

        // The token key must exist before token-set or inventory-token-set can name it.
        assertTrue(share(alice, "token key create"));
        assertTrue(share(alice, "block box token-set key always"), said(alice));
        assertTrue(share(alice, "block box inventory-item-set DIAMOND 2"), said(alice));
        // The lowercase "diamond" and the non-numeric amount are both refused. The messages are
        // not cleared in between, so both errors are checked together in alice's messages.
        assertFalse(share(alice, "block box inventory-item-set diamond 3"));
        assertFalse(share(alice, "block box inventory-item-set DIAMOND three"));
        assertTrue(said(alice).contains("Unknown material") && said(alice).contains("not a number"), said(alice));
        assertTrue(share(alice, "block box inventory-token-set key"), said(alice));
        // With her view on the chest, "$" resolves to box. The info text then includes the name,
        // the reward line "DIAMOND: 2" and the word "consumes" from the inventory token.
        alice.lookAt(7, 64, 5);
        alice.clearMessages();
        assertTrue(share(alice, "block $ info"));
        assertTrue(said(alice).contains("box") && said(alice).contains("DIAMOND: 2") && said(alice).contains("consumes"), said(alice));
        assertTrue(share(alice, "block box token-delete key"), said(alice));
        alice.clearMessages();
        assertTrue(share(alice, "block box info"));
        // After token-delete, the info answer no longer lists a Tokens section.
        assertFalse(said(alice).contains("Tokens"), said(alice));

        // Deleting the registration makes the name unknown and lifts the protection, so bob's
        // break now succeeds and leaves AIR.
        assertTrue(share(alice, "block box delete"), said(alice));
        assertFalse(share(alice, "block box info"));
        assertTrue(server.breakBlock(bob, 7, 64, 5));
        assertEquals("AIR", type(7, 64, 5));
    }

    @Test
    void protectedDoorAndOwners() {
        StubPlayer alice = aliceWithDoor();
        StubPlayer bob = join("bob");
        assertTrue(share(alice, "group crew create"));
        assertTrue(share(alice, "block door group-set allow-change crew"), said(alice));
        assertTrue(share(alice, "block door group-set owner crew"), said(alice));

        // Bob is in neither crew slot. His click on the upper half fails, the door stays shut, and
        // he is told "can't pass". Info and delete are refused to him as well.
        bob.clearMessages();
        assertFalse(server.click(bob, 5, 65, 5));
        assertFalse(doorOpen());
        assertTrue(said(bob).contains("can't pass"), said(bob));
        assertFalse(share(bob, "block door info"));
        assertFalse(share(bob, "block door delete"));

        // Alice opens the door through the lower half, and doorOpen confirms the shared open
        // state.
        assertTrue(server.click(alice, 5, 64, 5));
        assertTrue(doorOpen());

        // Rewards are the world owner's to set, not the block owner's.
        StubPlayer boss = join("boss", true);
        assertTrue(share(boss, "group owners create"));
        assertTrue(share(boss, "world group-set owner owners"), said(boss));
        // Alice still owns the door, but the world now has an owner group that she is not in. Both
        // reward setters are refused, and her info answer shows no Inventory section.
        assertFalse(share(alice, "block door inventory-item-set DIAMOND 1"));
        assertFalse(share(alice, "block door inventory-token-set key"));
        alice.clearMessages();
        assertTrue(share(alice, "block door info"));
        assertFalse(said(alice).contains("Inventory"), said(alice));
    }

    @Test
    void rewardChestNeedsTheTokenAndUsesItUp() {
        StubPlayer alice = join("alice");
        StubPlayer bob = join("bob");
        assertTrue(share(alice, "token key create"));
        world.setBlock(9, 64, 5, "LEVER");
        create(alice, "giver", 9, 64, 5);
        assertTrue(share(alice, "block giver token-set key always"), said(alice));
        world.setBlock(7, 64, 5, "CHEST");
        create(alice, "reward", 7, 64, 5);
        assertTrue(share(alice, "block reward inventory-item-set DIAMOND 2"), said(alice));
        assertTrue(share(alice, "block reward inventory-token-set key"), said(alice));

        // Without the token, bob's click still succeeds. After a tick he is told "You need", and
        // the opened inventory has nothing in slot 0.
        assertTrue(server.click(bob, 7, 64, 5));
        server.tick(1);
        assertTrue(said(bob).contains("You need"), said(bob));
        assertNull(bob.getOpenedInventory().getItem(0), "the chest's own, empty inventory");

        // The lever grants the token; the chest's reward opens with the next tick, once.
        assertTrue(server.click(bob, 9, 64, 5));
        assertTrue(server.click(bob, 7, 64, 5));
        server.tick(1);
        Inventory reward = bob.getOpenedInventory();
        ItemStack diamonds = reward.getItem(0);
        assertEquals(Material.DIAMOND, diamonds.getType());
        assertEquals(2, diamonds.getAmount());

        // The token was used up by the first reward. The third click opens an inventory other than
        // the reward instance, with slot 0 empty, so assertNotSame checks object identity, not
        // contents.
        bob.closeInventory();
        assertTrue(server.click(bob, 7, 64, 5));
        server.tick(1);
        assertNotSame(reward, bob.getOpenedInventory());
        assertNull(bob.getOpenedInventory().getItem(0));
    }
}

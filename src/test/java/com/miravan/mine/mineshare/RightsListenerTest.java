/*
 * Tests the plug-in's listeners for world rules and build rights. It acts through the stub server
 * and sometimes fires Bukkit events directly to check one listener at a time. In most tests
 * ownedWorld runs first: it joins owner and guest, makes owner's new group the world's owner
 * group, and sends any given rules in one rule-set command. grantByGate then gives the guest
 * tokens by letting the guest travel through a gate, the only route by which the guest gains
 * tokens in these tests. Checks pair an action's result with the block type afterwards, so a
 * refused action is also shown to leave the world unchanged.
 */
package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockCanBuildEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stub.bukkit.StubPlayer;

/**
 * The owner and guest fields are set only by ownedWorld, so they stay null in tests that do not
 * call it.
 */
class RightsListenerTest extends PluginTest {
    private StubPlayer owner;
    private StubPlayer guest;

    /** The owner runs the world; the guest is no world owner. */
    private void ownedWorld(String... rules) {
        owner = join("owner");
        guest = join("guest");
        assertTrue(share(owner, "group owners create"));
        assertTrue(share(owner, "world group-set owner owners"));
        // With no rules given, no rule-set command is sent and the world keeps its defaults.
        if (rules.length > 0) {
            assertTrue(share(owner, "world rule-set " + String.join(" ", rules)), said(owner));
        }
    }

    /** The owner makes a gate at (5,64,5)-(5,65,5) granting the tokens; the guest travels through it. */
    private void grantByGate(String... tokens) {
        owner.lookAt(5, 64, 5);
        assertTrue(share(owner, "select"));
        owner.lookAt(5, 65, 5);
        server.tick(1);
        assertTrue(share(owner, "gate door create"), said(owner));
        assertTrue(share(owner, "discard"));
        owner.lookAt(20, 64, 20);
        assertTrue(share(owner, "gate door destination-set"));
        // The allow-travel slot is set to all so the guest, who is not an owner, may pass. Each
        // token follows with "always".
        assertTrue(share(owner, "gate door group-set allow-travel all"));
        for (String token : tokens) {
            assertTrue(share(owner, "gate door token-set " + token + " always"), said(owner));
        }
        // The guest steps onto the gate column, and after one tick should stand near x=20, within
        // the delta of 1.
        guest.teleport(new Location(world, 5.5, 64, 5.5));
        server.tick(1);
        assertEquals(20, guest.getLocation().getBlockX(), 1);
    }

    /**
     * The guest places dirt at height 64. Tests compare the result with the block type to see
     * whether the place went through.
     */
    private boolean builds(int x, int z) {
        return server.placeBlock(guest, x, 64, z, Material.DIRT);
    }

    @Test
    void arsonAndLavaForbidden() {
        ownedWorld("forbid-arson", "forbid-lava-buckets");
        owner.lookAt(30, 64, 30);
        // The exile location is set to (30,64,30). The guest's refused ignite leaves AIR at
        // (2,64,2) and moves the guest to block x=30, z=30.
        assertTrue(share(owner, "world exile-location-set"));

        assertFalse(server.ignite(guest, 2, 64, 2));
        assertEquals("AIR", type(2, 64, 2));
        assertEquals(30, guest.getLocation().getBlockX());
        assertEquals(30, guest.getLocation().getBlockZ());

        // Only lava buckets are forbidden: lava is refused and leaves AIR, while water is placed.
        assertFalse(server.bucket(guest, 3, 64, 3, Material.LAVA_BUCKET));
        assertEquals("AIR", type(3, 64, 3));
        assertTrue(server.bucket(guest, 4, 64, 4, Material.WATER_BUCKET));
        assertEquals("WATER", type(4, 64, 4));

        // The world's exile-over token, granted through a gate, ends the exile.
        assertTrue(share(owner, "token free create"));
        // The free token becomes the world's exile-over token. Once the guest receives it through
        // the gate, the guest is told "exile is over".
        assertTrue(share(owner, "world exile-over-token-set free"));
        guest.clearMessages();
        grantByGate("free");
        assertTrue(said(guest).contains("exile is over"), said(guest));
    }

    @Test
    void aWorldWithoutMineShareDataIsLeftAlone() {
        // As one that another plug-in loads after MineShare is enabled.
        World other = server.createWorld(new WorldCreator("other"));
        // Alice, an op, sets the alter ego Al before moving to the world created after the plug-in
        // started. There the lever click and the water bucket both go through.
        StubPlayer alice = join("alice", true);
        assertTrue(share(alice, "user " + alice.getName() + " alter-ego-set Al"), said(alice));
        alice.teleport(new Location(other, 0.5, 64, 0.5));
        other.getBlockAt(3, 64, 3).setType(Material.LEVER);
        assertTrue(server.click(alice, 3, 64, 3));
        assertTrue(server.bucket(alice, 4, 64, 4, Material.WATER_BUCKET));

        // Rejoining under alice's full name keeps the same player, since server.join is called
        // without PluginTest's counter. She comes back in "other" and is told "acting as Al".
        server.quit(alice);
        alice = server.join(alice.getName(), true);
        assertEquals("other", alice.getWorld().getName());
        assertTrue(said(alice).contains("acting as Al"), said(alice));
    }

    @Test
    void explosionAndDrops() {
        ownedWorld();
        // The explosion in the owned world leaves the stone at (2,63,2) and (3,62,2) in place.
        server.explode(world, 2.5, 63.5, 2.5);
        assertEquals("STONE", type(2, 63, 2));
        assertEquals("STONE", type(3, 62, 2));

        Block block = world.getBlockAt(2, 63, 2);
        // The BlockBreakEvent is fired directly to read isDropItems. Drops stay on until the
        // forbid-drop-items rule is set.
        assertTrue(server.callEvent(new BlockBreakEvent(block, guest)).isDropItems());
        assertTrue(share(owner, "world rule-set forbid-drop-items"));
        assertFalse(server.callEvent(new BlockBreakEvent(block, guest)).isDropItems());
    }

    @Test
    void buildingNeedsTheGroupOrItsAndToken() {
        ownedWorld();
        assertTrue(share(owner, "token key create"));
        assertTrue(share(owner, "group builders create"));
        // The builders group admits a member only through the and-token key entry. The guest does
        // not hold key yet, so placing and breaking are both refused.
        assertTrue(share(owner, "group builders member-add base and-token key"), said(owner));
        assertTrue(share(owner, "world group-set allow-build builders"));

        assertFalse(builds(2, 2));
        assertEquals("AIR", type(2, 64, 2));
        assertFalse(server.breakBlock(guest, 2, 63, 2));
        assertEquals("STONE", type(2, 63, 2));
        // Each listener refuses by itself.
        Block block = world.getBlockAt(2, 64, 2);
        // BlockCanBuildEvent reports not buildable, and BlockPlaceEvent comes back cancelled, each
        // without the other having run.
        assertFalse(server.callEvent(new BlockCanBuildEvent(block, guest, Material.DIRT.createBlockData(), true)).isBuildable());
        BlockPlaceEvent place = new BlockPlaceEvent(block, block.getState(), world.getBlockAt(2, 63, 2),
                new ItemStack(Material.DIRT), guest, true, EquipmentSlot.HAND);
        assertTrue(server.callEvent(place).isCancelled());

        // Once the gate grants key, the guest may place dirt and break the stone below it.
        grantByGate("key");
        assertTrue(builds(2, 2));
        assertEquals("DIRT", type(2, 64, 2));
        assertTrue(server.breakBlock(guest, 2, 63, 2));
        assertEquals("AIR", type(2, 63, 2));
    }

    @Test
    @Timeout(60)
    void tokenRulesAndNestedGroups() {
        ownedWorld();
        for (String token : new String[] {"a", "b", "c"}) {
            assertTrue(share(owner, "token " + token + " create"));
        }
        // The guest now holds a and c but not b. The groups then resolve as follows: and-ab false,
        // or-bc true via c, or-b false, and-a-no-c false because c is held, no-b true, nested true
        // through or-bc, and loop false through and-ab.
        grantByGate("a", "c");
        String[][] groups = {
                {"and-ab", "and-token a", "and-token b"},
                {"or-bc", "or-token b", "or-token c"},
                {"or-b", "or-token b"},
                {"and-a-no-c", "and-token a", "no-token c"},
                {"no-b", "no-token b"},
                {"nested", "group or-bc"},
                {"loop", "group and-ab"}};
        for (String[] group : groups) {
            assertTrue(share(owner, "group " + group[0] + " create"));
            for (int i = 1; i < group.length; i++) {
                assertTrue(share(owner, "group " + group[0] + " member-add base " + group[i]), said(owner));
            }
        }
        // A cycle back to the nesting group ends the search.
        assertTrue(share(owner, "group and-ab member-add base group loop"));

        String[] allowed = {"or-bc", "no-b", "nested"};
        // Each group in turn becomes the allow-build group, and the place at (9,64,9) must match
        // its row in allowed. The block is reset to AIR after each try so the next place starts
        // from an empty spot.
        for (String[] group : groups) {
            assertTrue(share(owner, "world group-set allow-build " + group[0]));
            boolean expected = java.util.List.of(allowed).contains(group[0]);
            assertEquals(expected, builds(9, 9), group[0]);
            world.setBlock(9, 64, 9, "AIR");
        }
    }
}

/*
 * Drives the selection and clipboard subcommands of /share through share() and judges results by
 * the block types and facings left in the world, and by the store for saved models. A selection
 * takes two steps. select fixes one corner at the looked-at block, and the other corner follows
 * the look on each tick until selected, cube or locate fixes it. While pending, the corners show
 * white and red glass; once fixed, the edges become the yellow cage. Later commands act on the
 * player's current selection or clipboard, so the order of calls in each test matters.
 */
package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

/** The selection and clipboard subcommands of /share, checked on the world's blocks. Players face south (+z), so right is -x. */
class SelectionCommandTest extends PluginTest {
    /**
     * Block type of a fixed selection's edges; the block it covered comes back when the box moves
     * or is discarded.
     */
    private static final String CAGE = "YELLOW_STAINED_GLASS";

    /** Selects the box between the two blocks: select at the first, the moving corner follows the look on a tick. */
    private void selecting(StubPlayer player, int x1, int y1, int z1, int x2, int y2, int z2) {
        player.lookAt(x1, y1, z1);
        assertTrue(share(player, "select"), said(player));
        player.lookAt(x2, y2, z2);
        server.tick(1);
    }

    /**
     * Runs selecting, then fixes the box with selected so the cage appears and later commands have
     * a fixed selection.
     */
    private void selected(StubPlayer player, int x1, int y1, int z1, int x2, int y2, int z2) {
        selecting(player, x1, y1, z1, x2, y2, z2);
        assertTrue(share(player, "selected"), said(player));
    }

    /**
     * Joins the types along x from fromX to toX at the given y and z with single spaces. For
     * example, DIRT, AIR and WATER at x=1..3 give "DIRT AIR WATER"; the first type gets no
     * separator.
     */
    private String row(int y, int z, int fromX, int toX) {
        StringBuilder types = new StringBuilder();
        for (int x = fromX; x <= toX; x++) types.append(x == fromX ? "" : " ").append(type(x, y, z));
        return types.toString();
    }

    @Test
    void selectMoveExpandShrinkDiscardPrevious() {
        StubPlayer alice = join("alice", true);
        world.setBlock(1, 64, 1, "DIRT");
        selecting(alice, 1, 64, 1, 2, 65, 2);
        assertEquals("WHITE_STAINED_GLASS", type(1, 64, 1));
        assertEquals("RED_STAINED_GLASS", type(2, 65, 2));
        assertTrue(share(alice, "selected"));
        assertEquals(CAGE, type(1, 64, 1));
        assertEquals(CAGE, type(2, 65, 2));

        // Right is -x, so right:3 shifts the box from x 1..2 to -2..-1, and the DIRT hidden under
        // the old corner comes back.
        assertTrue(share(alice, "move right:3"));
        assertEquals("DIRT", type(1, 64, 1));
        assertEquals("AIR", type(2, 65, 2));
        assertEquals(CAGE, type(-2, 64, 1));
        assertEquals(CAGE, type(-1, 65, 2));

        // Two steps of up:1 raise the top from y 65 to 67; the shrink below takes it back to 66.
        assertTrue(share(alice, "expand up:1 up:1"), "steps of one direction add up");
        assertEquals(CAGE, type(-1, 67, 2));
        assertTrue(share(alice, "shrink up:1"));
        assertEquals("AIR", type(-1, 67, 2));
        assertEquals(CAGE, type(-1, 66, 2));

        assertTrue(share(alice, "discard"));
        assertEquals("AIR", type(-2, 64, 1));
        assertEquals("AIR", type(-1, 66, 2));
        assertFalse(share(alice, "move right:1"), "nothing is selected any more");

        // The box (2 by 3 by 2) is shifted one box up and one box left (+x).
        assertTrue(share(alice, "select previous up left"));
        assertEquals(CAGE, type(0, 67, 1));
        assertEquals(CAGE, type(1, 69, 2));
        assertEquals("AIR", type(-2, 64, 1));
    }

    @Test
    void selectionErrors() {
        StubPlayer bob = join("bob", true);
        // Bob has made no box, so previous, expand, undo and flip have nothing to act on; the
        // reply text is checked for two of them.
        assertFalse(share(bob, "select previous"), "no box yet");
        assertTrue(said(bob).contains("No previous selection"), said(bob));
        assertFalse(share(bob, "select sideways"));
        assertFalse(share(bob, "expand up:1"), "no selection");
        assertFalse(share(bob, "undo"));
        assertTrue(said(bob).contains("Nothing to undo"), said(bob));
        assertFalse(share(bob, "flip x"), "nothing to locate");
    }

    private String facing(int x, int y, int z) {
        // Pulls the value after facing= out of the block data string. A block without a facing
        // comes back as the whole string, since replaceAll leaves unmatched text unchanged.
        return world.getBlockAt(x, y, z).getBlockData().getAsString().replaceAll(".*facing=(\\w+).*", "$1");
    }

    @Test
    void copyLocateRotateFlipPasteUndo() {
        StubPlayer alice = join("alice", true);
        // The chest's facing lets rotate and flip be checked by direction as well as by position.
        world.setBlock(1, 64, 1, "CHEST[facing=east]");
        world.setBlock(2, 64, 1, "SAND");
        selected(alice, 1, 64, 1, 2, 64, 1);
        assertTrue(share(alice, "copy"));
        assertEquals("CHEST SAND", row(64, 1, 1, 2), "the copy leaves the world as it was");

        alice.lookAt(5, 64, 5);
        assertTrue(share(alice, "locate"));
        assertEquals("RED_STAINED_GLASS", type(5, 64, 5));
        assertTrue(share(alice, "rotate 90"));
        assertTrue(share(alice, "paste"));
        // Turned by 90 degrees, the row along x now runs along z from the anchor.
        assertEquals("SAND", type(5, 64, 5));
        assertEquals("CHEST", type(5, 64, 6));
        assertEquals("north", facing(5, 64, 6));
        assertEquals("AIR", type(6, 64, 5));

        // Undone while another placement is being located: its cage goes, and a paste puts the
        // rotated copy back.
        alice.lookAt(9, 64, 9);
        assertTrue(share(alice, "locate"));
        assertTrue(share(alice, "undo"));
        assertEquals("AIR", type(9, 64, 9));
        assertTrue(share(alice, "paste"));
        // The paste after the undo lands the rotated copy at the earlier spot (5,64,5), not at the
        // block being located at (9,64,9).
        assertEquals("SAND CHEST", type(5, 64, 5) + " " + type(5, 64, 6));

        assertTrue(share(alice, "undo"));
        assertTrue(share(alice, "discard"));
        // Undo takes that paste back and discard ends the placement, so both blocks are air before
        // the next locate.
        assertEquals("AIR", type(5, 64, 5));
        assertEquals("AIR", type(5, 64, 6));

        // Located again at the same block; flipped along x the row runs backwards, facing west.
        alice.lookAt(5, 64, 5);
        assertTrue(share(alice, "locate"));
        assertEquals("RED_STAINED_GLASS", type(5, 64, 5));
        assertTrue(share(alice, "flip x"));
        assertTrue(share(alice, "paste"));
        assertEquals("SAND CHEST", row(64, 5, 5, 6));
        assertEquals("west", facing(6, 64, 5));

        // One box length (1) forward: south.
        assertTrue(share(alice, "locate previous forward"));
        assertTrue(share(alice, "paste"));
        assertEquals("SAND CHEST", row(64, 6, 5, 6));
        // The earlier paste at z 5 stays, so each paste adds to the world.
        assertEquals("SAND CHEST", row(64, 5, 5, 6));

        // Shifted forward, moved right (-x), then flipped again: it stays where it was taken.
        assertTrue(share(alice, "locate previous forward"));
        // forward puts the anchor at z 7, and right:3 then takes x 5..6 to 2..3, the row checked
        // after the paste.
        assertTrue(share(alice, "move right:3"));
        assertTrue(share(alice, "flip x"));
        assertTrue(share(alice, "paste"));
        assertEquals("SAND CHEST", row(64, 7, 2, 3));
    }

    @Test
    void copyFiltersAndPasteAir() {
        StubPlayer alice = join("alice", true);
        world.setBlock(1, 64, 1, "DIRT");
        world.setBlock(3, 64, 1, "WATER");
        for (int x = 1; x <= 3; x++) world.setBlock(x, 64, 5, "COBBLESTONE");

        selected(alice, 1, 64, 1, 3, 64, 1);
        // !air leaves air out of the copy, so the empty block at x 2 pastes nothing and the
        // cobblestone under it stays.
        assertTrue(share(alice, "copy !air"));
        alice.lookAt(1, 64, 5);
        assertTrue(share(alice, "paste"), said(alice));
        assertEquals("DIRT COBBLESTONE WATER", row(64, 5, 1, 3), "left-out air keeps what is there");
        assertTrue(share(alice, "undo"));
        // paste air writes air even for the block the !air copy left out, replacing the
        // cobblestone at x 2.
        assertTrue(share(alice, "paste air"));
        assertEquals("DIRT AIR WATER", row(64, 5, 1, 3));
        // This undo restores the cobblestone row, so the next paste lands on cobblestone again.
        assertTrue(share(alice, "undo"));

        selected(alice, 1, 64, 1, 3, 64, 1);
        // !water leaves out the water instead: the air at x 2 is now copied and pasted, while x 3
        // keeps its cobblestone.
        assertTrue(share(alice, "copy !water"));
        alice.lookAt(1, 64, 5);
        assertTrue(share(alice, "paste"), said(alice));
        assertEquals("DIRT AIR COBBLESTONE", row(64, 5, 1, 3));
    }

    @Test
    void cubeCleanBreakKillAll() {
        StubPlayer alice = join("alice", true);
        // A box three blocks wide in x, y and z, whose only inner block is (2,65,2).
        selecting(alice, 1, 64, 1, 3, 66, 3);
        assertFalse(share(alice, "cube NOPE"));
        assertTrue(said(alice).contains("Unknown box material"), said(alice));
        assertEquals("AIR", type(2, 65, 2));
        // cube fixes the pending selection itself.
        assertTrue(share(alice, "cube STONE DIRT"), said(alice));
        // By these checks the first material fills the outer layer and the second fills the single
        // inner block.
        assertEquals("DIRT", type(2, 65, 2));
        assertEquals("STONE", type(2, 64, 2));
        assertEquals("STONE", type(3, 65, 2));

        Entity pig = world.spawnEntity(new Location(world, 2.5, 65, 2.5), EntityType.PIG);
        Entity cow = world.spawnEntity(new Location(world, 8.5, 64, 8.5), EntityType.COW);
        // Only the pig inside the box is removed; the cow at (8,64,8) lies outside it, and the
        // player is kept.
        assertTrue(share(alice, "kill-all"));
        assertFalse(world.getEntities().contains(pig));
        assertTrue(world.getEntities().contains(cow));
        assertTrue(world.getEntities().contains(alice));

        // clean empties inner and outer blocks alike, while the cage on the edges remains until
        // the discard.
        assertTrue(share(alice, "clean"));
        assertEquals("AIR", type(2, 65, 2));
        assertEquals("AIR", type(2, 64, 2));
        assertEquals(CAGE, type(1, 64, 1));
        assertTrue(share(alice, "discard"));
        assertEquals("AIR", type(1, 64, 1), "the cleaned edge stays clean");

        world.setBlock(5, 64, 5, "OAK_PLANKS");
        world.setBlock(5, 64, 6, "OAK_PLANKS");
        selected(alice, 5, 64, 5, 6, 64, 6);
        // The two planks sit on cage corners, so they are checked only after the discard has taken
        // the cage away.
        assertTrue(share(alice, "break"));
        assertTrue(share(alice, "discard"));
        assertEquals("AIR", type(5, 64, 5));
        assertEquals("AIR", type(5, 64, 6));
    }

    @Test
    void storeThenLoadPublicOnceAndPrivateAgain() {
        StubPlayer alice = join("alice", true);
        world.setBlock(1, 64, 1, "DIRT");
        world.setBlock(1, 65, 1, "SAND");
        // locate fixes and copies a pending selection itself.
        selecting(alice, 1, 64, 1, 1, 65, 1);
        assertTrue(share(alice, "locate"));
        assertFalse(share(alice, "store shared/tower"));
        assertTrue(said(alice).contains("Unknown key prefix"), said(alice));
        // A bare prefix is refused with or without the slash, and the check below shows that
        // "public" was not taken as a name.
        assertFalse(share(alice, "store public/"), "no name");
        assertFalse(share(alice, "store public"), "no name either");
        assertNull(store.getVersion("public/public"));
        assertTrue(share(alice, "store public/tower"), said(alice));
        assertFalse(share(alice, "store public/tower"), "a public model is never overwritten");
        assertTrue(said(alice).contains("already exists"), said(alice));
        assertEquals(1L, store.getVersion("public/tower"));
        // A private model can be stored again: two stores leave version 2 under user/<uuid>/tower.
        assertTrue(share(alice, "store private/tower"));
        assertTrue(share(alice, "store private/tower"), said(alice));
        assertEquals(2L, store.getVersion("user/" + alice.getUniqueId() + "/tower"));

        StubPlayer bob = join("bob", true);
        assertFalse(share(bob, "load public/nothing"));
        // Bob loads the model alice stored; the paste puts the dirt at the looked-at block and the
        // sand one block above.
        assertTrue(share(bob, "load public/tower"), said(bob));
        bob.lookAt(4, 64, 4);
        assertTrue(share(bob, "paste"));
        assertEquals("DIRT", type(4, 64, 4));
        assertEquals("SAND", type(4, 65, 4));
    }

    @Test
    void breakingACornerDragsIt() {
        StubPlayer alice = join("alice", true);
        selected(alice, 1, 64, 1, 2, 65, 2);
        // Breaking a cage corner returns false and makes that corner follow the look again, as the
        // tick below shows.
        assertFalse(server.breakBlock(alice, 2, 65, 2), "the corner is not broken");
        alice.lookAt(4, 66, 3);
        server.tick(1);
        // Breaking the moving corner of a pending selection fixes it.
        assertFalse(server.breakBlock(alice, 4, 66, 3));
        assertEquals(CAGE, type(4, 66, 3));
        assertEquals(CAGE, type(1, 64, 1));
        // The box now spans x 1..4, y 64..66 and z 1..3, so (2,65,2) lies on no bound and its
        // glass goes.
        assertEquals("AIR", type(2, 65, 2), "no longer on an edge");
        // up:2 down:1 sums to one block up, moving the corner from y 66 to 67.
        assertTrue(share(alice, "move up:2 down:1"), "the dragged box is selected");
        assertEquals(CAGE, type(4, 67, 3));
    }
}

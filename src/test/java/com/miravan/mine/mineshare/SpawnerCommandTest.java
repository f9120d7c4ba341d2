package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

/** The spawner subcommands of /share. Spawner sp covers (20,64,20)-(22,65,22), chunk (1,1). */
class SpawnerCommandTest extends PluginTest {

    /**
     * The box always spans y 64..65, the floor level and one above.
     */
    private void select(StubPlayer player, int x1, int z1, int x2, int z2) {
        player.lookAt(x1, 64, z1);
        assertTrue(share(player, "select"));
        player.lookAt(x2, 65, z2);
        server.tick(1);
    }

    private List<Entity> pigs() {
        return world.getEntities().stream().filter(e -> e.getType() == EntityType.PIG).collect(Collectors.toList());
    }

    /** Alice's spawner sp keeping 3 pigs at its spawner point (21,64,21). */
    private StubPlayer spawnerOfPigs() {
        StubPlayer alice = join("alice");
        select(alice, 20, 20, 22, 22);
        assertTrue(share(alice, "spawner sp create"), said(alice));
        assertFalse(share(alice, "spawner sp create"), "it exists");
        assertTrue(share(alice, "discard"));
        alice.lookAt(30, 64, 30);
        assertFalse(share(alice, "spawner sp spawner-set"), "outside the spawner");
        alice.lookAt(21, 64, 21);
        // "$" picks the spawner whose box holds the looked-at block.
        assertTrue(share(alice, "spawner $ spawner-set"), said(alice));
        assertTrue(share(alice, "spawner sp entity-set PIG 3"), said(alice));
        // A one-minute interval means a killed pig is not replaced within the test.
        assertTrue(share(alice, "spawner sp update-interval-set 1m"), said(alice));
        return alice;
    }

    @Test
    void tickKeepsThePigsAndDeleteRemovesThem() {
        StubPlayer alice = spawnerOfPigs();
        server.tick(1);
        List<Entity> pigs = pigs();
        assertEquals(3, pigs.size());
        for (Entity pig : pigs) {
            Location at = pig.getLocation();
            // Pigs appear at the centre of the block above the spawner point (21,64,21).
            assertEquals(List.of(21.5, 65.0, 21.5), List.of(at.getX(), at.getY(), at.getZ()));
        }

        // Within the update interval a killed pig is not replaced; a new count applies at once.
        pigs.get(0).remove();
        server.tick(1);
        assertEquals(2, pigs().size());
        assertTrue(share(alice, "spawner sp entity-set PIG 4"), said(alice));
        server.tick(1);
        assertEquals(4, pigs().size());
        // Entity names must match the upper-case type, and counts must be numbers.
        assertFalse(share(alice, "spawner sp entity-set pig 5"));
        assertFalse(share(alice, "spawner sp entity-set PIG five"));
        assertTrue(said(alice).contains("Unrecognized entity type") && said(alice).contains("not a number"), said(alice));

        alice.clearMessages();
        assertTrue(share(alice, "spawner sp info"));
        assertTrue(said(alice).contains("PIG=4") && said(alice).contains("update every"), said(alice));

        assertTrue(share(alice, "spawner sp delete"), said(alice));
        // delete removes the spawner's pigs at once, not on the next tick.
        assertEquals(0, pigs().size());
        assertFalse(share(alice, "spawner sp info"));
        server.tick(1);
        assertEquals(0, pigs().size());
    }

    @Test
    void restartAndChunkLoadRemovesPigsTheSpawnerNoLongerKeeps() {
        spawnerOfPigs();
        server.tick(1);
        // After a restart the spawner takes its tagged pigs over instead of spawning new ones.
        server.disablePlugins();
        plugin = server.loadPlugin(plugin.getDataFolder());
        server.tick(1);
        assertEquals(3, pigs().size());
        Entity kept = pigs().get(0);
        // A pig tagged as the spawner's own, as one that was in an unloaded chunk when the spawner
        // last counted, and an untagged pig in the same chunk.
        Entity orphan = world.spawnEntity(new Location(world, 21.5, 65, 22.5), EntityType.PIG);
        // Copying the scoreboard tags makes the orphan look like one of the spawner's pigs.
        kept.getScoreboardTags().forEach(orphan::addScoreboardTag);
        Entity wild = world.spawnEntity(new Location(world, 22.5, 65, 22.5), EntityType.PIG);

        // Chunk (1,1) holds blocks 16..31 in x and z, so the spawner's box. Three kept pigs and
        // the wild one make 4.
        server.loadChunk(world, 1, 1);
        assertTrue(orphan.isDead());
        assertFalse(kept.isDead());
        assertFalse(wild.isDead());
        assertEquals(4, pigs().size());
    }

    @Test
    void boundaryOwnersAndGotos() {
        StubPlayer alice = spawnerOfPigs();
        StubPlayer bob = join("bob");

        select(alice, 40, 40, 41, 41);
        assertTrue(share(alice, "spawner sp boundary-set"), said(alice));
        assertTrue(share(alice, "discard"));
        // The point (21,64,21) is outside the new box: a new pig comes at the box's centre.
        assertTrue(share(alice, "spawner sp entity-set PIG 4"), said(alice));
        server.tick(1);
        // The count went from 3 to 4, so exactly one pig spawns, at x 40 in the new box (40..41).
        assertEquals(1, pigs().stream().filter(p -> p.getLocation().getBlockX() == 40).count());
        alice.lookAt(40, 64, 41);
        assertTrue(share(alice, "spawner $ info"), said(alice));
        alice.lookAt(21, 64, 21);
        alice.clearMessages();
        assertFalse(share(alice, "spawner $ info"), "the old box is no spawner's");
        assertTrue(said(alice).contains("no spawner"), said(alice));

        assertTrue(share(alice, "group crew create"));
        assertTrue(share(alice, "spawner sp group-set owner crew"), said(alice));
        assertFalse(share(bob, "spawner sp info"));
        assertFalse(share(bob, "spawner sp delete"));

        // Next to the spawner point (21,64,21), which is no longer inside the box.
        alice.teleport(new Location(world, 0.5, 64, 0.5));
        assertTrue(share(alice, "spawner sp spawner-goto"), said(alice));
        Location at = alice.getLocation();
        assertTrue(Math.abs(at.getBlockX() - 21) <= 1 && at.getBlockY() == 64 && Math.abs(at.getBlockZ() - 21) <= 1, at.toString());

        // boundary-goto sends the player to the box.
        alice.teleport(new Location(world, 0.5, 64, 0.5));
        alice.clearMessages();
        assertTrue(share(alice, "spawner sp boundary-goto"));
        assertTrue(said(alice).contains("sent"), said(alice));
        at = alice.getLocation();
        // One block around the box (40..41) in x and z.
        assertTrue(at.getBlockX() >= 39 && at.getBlockX() <= 42 && at.getBlockZ() >= 39 && at.getBlockZ() <= 42, at.toString());

        // Around this box many free spots tie on distance and angle; one of them is still chosen.
        select(alice, 40, 40, 46, 56);
        assertTrue(share(alice, "spawner sp boundary-set"), said(alice));
        assertTrue(share(alice, "discard"));
        alice.teleport(new Location(world, 0.5, 64, 0.5));
        assertTrue(share(alice, "spawner sp boundary-goto"), said(alice));
        at = alice.getLocation();
        assertTrue(at.getBlockX() >= 39 && at.getBlockX() <= 47 && at.getBlockZ() >= 39 && at.getBlockZ() <= 57, at.toString());
    }
}

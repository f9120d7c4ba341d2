package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import stub.bukkit.StubPlayer;

class SmokeTest extends PluginTest {
    @Test
    void selectCopyPaste() {
        StubPlayer alice = join("alice", true);
        world.setBlock(2, 64, 2, "DIRT");
        alice.lookAt(2, 64, 2);
        assertTrue(share(alice, "select"));
        alice.lookAt(3, 65, 3);
        server.tick(5);
        assertTrue(share(alice, "selected"), said(alice));
        server.tick(5);
        System.out.println(said(alice));
        assertTrue(share(alice, "copy"), said(alice));
        System.out.println(said(alice));
        assertEquals("DIRT", type(2, 64, 2));
    }
}

package com.example.villagerecruits;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.nio.file.Path;
import java.util.List;

/** The game started as the README starts it, in a temporary folder, driven like the console does. */
final class TestWorld {
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer dev;

    private TestWorld() {}

    static void start(Path run) {
        server = Main.start(run);
        level = server.m_129783_();
        dev = server.m_6846_().m_11314_().get(0);
    }

    /** Keeps the later parts' builders and repairmen out of a test that counts a village's people or plots. */
    static void noBuilders() {
        com.example.villagerecruits.config.VRConfig.COMMON.CONSTRUCTION_ENABLED.set(false);
        com.example.villagerecruits.config.VRConfig.COMMON.REPAIR_BUILDER_ENABLED.set(false);
    }

    /** Runs a command as the player and returns the plain text of what it was told. */
    static String run(ServerPlayer player, String command) {
        // Only lines added after this mark are returned, so earlier chat never leaks into the
        // result.
        int before = player.chatLog().size();
        server.m_129892_().m_230957_(player.m_20203_(), command);
        // Joined at once, since the sub-list is a view of the live log.
        List<Component> out = player.chatLog().subList(before, player.chatLog().size());
        return String.join("\n", out.stream().map(Main::render).toList());
    }

    static String run(String command) {
        return run(dev, command);
    }

    static void tick(int n) {
        // n of zero or less runs no tick.
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** A natural village: a bell (meeting point), two beds and three villagers around it. */
    static void village(int x, int z) {
        // Everything sits at y 64; village(0, 0) puts the bell at 0 64 0 and the beds at 4 64 0
        // and 4 64 4.
        run("/setblock " + x + " 64 " + z + " minecraft:bell");
        run("/setblock " + (x + 4) + " 64 " + z + " minecraft:white_bed[facing=east]");
        run("/setblock " + (x + 4) + " 64 " + (z + 4) + " minecraft:red_bed[facing=east]");
        run("/summon minecraft:villager " + (x + 1) + " 64 " + (z + 2));
        run("/summon minecraft:villager " + (x + 2) + " 64 " + (z + 3));
        run("/summon minecraft:villager " + (x - 1) + " 64 " + (z - 2));
    }
}

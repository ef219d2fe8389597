package com.example.villagerecruits.commands;

import com.example.villagerecruits.config.VRConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrfixexpandist  — one-shot in-game fix for field-expansion spacing.
 *
 * Sets EXPANSION_MIN_DISTANCE to {@link #RECOMMENDED} in the live config and
 * saves it to politics.toml right away, so the change survives restarts
 * without editing the file by hand.
 *
 * OPERATOR-ONLY (op level >= 2). Usage: /vrfixexpandist
 */
public final class VrFixExpansionDistCommand {
    private VrFixExpansionDistCommand() {}

    /** Value this command writes into EXPANSION_MIN_DISTANCE. */
    public static final int RECOMMENDED = 320;

    /** Former default values of EXPANSION_MIN_DISTANCE. */
    public static final int[] LEGACY_DEFAULTS = {120, 240};

    /** True when {@code value} is one of {@link #LEGACY_DEFAULTS}. */
    public static boolean isLegacyDefault(int value) {
        // Linear scan over LEGACY_DEFAULTS; any other value, including RECOMMENDED, gives false.
        for (int legacy : LEGACY_DEFAULTS) if (value == legacy) return true;
        return false;
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("vrfixexpandist")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> apply(ctx.getSource())));
    }

    private static int apply(CommandSourceStack src) {
        int cur = VRConfig.COMMON.EXPANSION_MIN_DISTANCE.get();
        // When the value already equals RECOMMENDED, nothing is set or saved, so politics.toml is
        // not rewritten.
        if (cur == RECOMMENDED) {
            src.m_288197_(() -> Component.m_237113_(
                    "§e[VillageRecruits] Expansion min distance is already " + cur + " blocks."), false);
            return 1;
        }
        // Any Throwable from set or save is reported to the sender and returns 0. If set succeeded
        // and save then threw, the live value has already changed even though the file has not.
        try {
            // set() updates the live config value; save() writes politics.toml now.
            VRConfig.COMMON.EXPANSION_MIN_DISTANCE.set(RECOMMENDED);
            VRConfig.COMMON.EXPANSION_MIN_DISTANCE.save();
        } catch (Throwable t) {
            src.m_81352_(Component.m_237113_(
                    "§c[VillageRecruits] Could not update the config: " + t.getMessage()));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_(
                "§a[VillageRecruits] Expansion min distance set to §f" + RECOMMENDED
                        + "§a blocks (was " + cur + "). Saved to politics.toml."), true);
        return 1;
    }
}

package com.example.villagerecruits.commands;

import com.example.villagerecruits.config.VRConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Sets the pen population limits (animalHardCap, cowsPerPen,
 * sheepMaxBeforeSlaughter) to the recommended values and saves the config.
 *
 * If all three already hold the recommended values, the command says so and
 * changes nothing.
 *
 * Permissions: OP >= 2.
 */
public final class VrFixAnimalCapCommand {

    /** The recommended target values. */
    public static final int RECOMMENDED_HARD_CAP = 6;
    public static final int RECOMMENDED_COWS_PER_PEN = 4;
    public static final int RECOMMENDED_SHEEP_MAX = 5;

    /** The legacy defaults. */
    public static final int LEGACY_HARD_CAP = 12;
    public static final int LEGACY_COWS_PER_PEN = 6;
    public static final int LEGACY_SHEEP_MAX = 8;

    private VrFixAnimalCapCommand() {}

    /** True when any of the three legacy defaults is still set. */
    public static boolean needsFix() {
        // True when even one value still equals its legacy default, so a mix of customised and
        // legacy values still counts.
        try {
            return VRConfig.COMMON.ANIMAL_HARD_CAP.get() == LEGACY_HARD_CAP
                || VRConfig.COMMON.COWS_PER_PEN.get() == LEGACY_COWS_PER_PEN
                || VRConfig.COMMON.SHEEP_MAX_BEFORE_SLAUGHTER.get() == LEGACY_SHEEP_MAX;
        } catch (Throwable t) {
            return false; // config not available → report no fix needed
        }
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("vrfixanimalcap")
                .requires(s -> s.m_6761_(2))
                .executes(c -> apply(c.getSource()))
        );
    }

    /**
     * Current values are read before any change so the reply can show old -> new.
     */
    private static int apply(CommandSourceStack src) {
        int curCap = VRConfig.COMMON.ANIMAL_HARD_CAP.get();
        int curCows = VRConfig.COMMON.COWS_PER_PEN.get();
        int curSheep = VRConfig.COMMON.SHEEP_MAX_BEFORE_SLAUGHTER.get();

        // All values already recommended → say so and do NOT touch anything.
        if (curCap == RECOMMENDED_HARD_CAP && curCows == RECOMMENDED_COWS_PER_PEN && curSheep == RECOMMENDED_SHEEP_MAX) {
            src.m_288197_(() -> Component.m_237113_(
                "§e[VillageRecruits] Pen population limits are already at the recommended values "
                    + "(cap " + RECOMMENDED_HARD_CAP + ", cows " + RECOMMENDED_COWS_PER_PEN
                    + ", sheep " + RECOMMENDED_SHEEP_MAX + ")."), false);
            return 1;
        }

        // All three are set, then one save() runs. If a set() throws, the earlier ones keep their
        // new value without a save. The error text shows the exception message, which may be null.
        try {
            // Each value is set to its recommended value; save() writes the config file.
            set(VRConfig.COMMON.ANIMAL_HARD_CAP, RECOMMENDED_HARD_CAP);
            set(VRConfig.COMMON.COWS_PER_PEN, RECOMMENDED_COWS_PER_PEN);
            set(VRConfig.COMMON.SHEEP_MAX_BEFORE_SLAUGHTER, RECOMMENDED_SHEEP_MAX);
            VRConfig.COMMON.ANIMAL_HARD_CAP.save();
        } catch (Throwable t) {
            src.m_81352_(Component.m_237113_("§c[VillageRecruits] Could not update the config: " + t.getMessage()));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_(
            "§a[VillageRecruits] Pen population limits updated in economy.toml:"
                + "\n§7  animalHardCap          §f" + curCap + " §7-> §a" + RECOMMENDED_HARD_CAP
                + "\n§7  cowsPerPen             §f" + curCows + " §7-> §a" + RECOMMENDED_COWS_PER_PEN
                + "\n§7  sheepMaxBeforeSlaughter §f" + curSheep + " §7-> §a" + RECOMMENDED_SHEEP_MAX
                + "\n§a Existing over-cap pens are thinned by the normal cull pass; no restart needed."), true);
        return 1;
    }

    /** Set only when the value actually differs. */
    private static void set(ForgeConfigSpec.IntValue value, int to) {
        // get() returns an Integer; comparing it with an int unboxes, so this is a value test
        // rather than a reference test.
        if (value.get() != to) {
            value.set(to);
        }
    }
}

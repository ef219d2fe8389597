package com.example.villagerecruits.faction;

import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Repaints the banners of a village (standing and wall banners around its centre) in the colour of
 * the faction that now holds it: its banner's base colour, else its unit colour.
 */
public final class VillageBannerPainter {

    /** Blocks above and below the centre searched for banners. */
    private static final int HEIGHT = 16;

    private VillageBannerPainter() {}

    public static void paint(ServerLevel level, BlockPos center, String factionId) {
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
        if (rf == null) return;
        String item = rf.getBanner().m_128461_("id");
        String color = item.endsWith("_banner") ? item.substring(item.indexOf(':') + 1, item.length() - 7)
                : DyeColor.m_41053_(rf.getUnitColor()).m_41065_();
        int r = VillageFactionManager.VILLAGE_RADIUS;
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) for (int y = -HEIGHT; y <= HEIGHT; y++) {
            BlockPos p = center.m_7918_(x, y, z);
            BlockState st = level.m_8055_(p);
            String path = ForgeRegistries.BLOCKS.getKey(st.m_60734_()).m_135815_();
            if (!path.endsWith("_banner")) continue;
            String id = color + (path.endsWith("_wall_banner") ? "_wall_banner" : "_banner");
            Block b = ForgeRegistries.BLOCKS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", id));
            if (b != null && b != st.m_60734_()) level.m_7731_(p, b.m_152465_(st), 3);
        }
    }
}

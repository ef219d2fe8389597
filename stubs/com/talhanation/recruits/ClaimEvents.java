// Stand-in for Recruits' ClaimEvents (not served by any registry): only the members this mod calls.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsClaimManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Recruits' claim side on the server: the claim manager, fresh for each world and read from its data. */
@Mod.EventBusSubscriber(modid = "recruits")
public class ClaimEvents {
    public static RecruitsClaimManager recruitsClaimManager = new RecruitsClaimManager();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level != level.m_7654_().m_129783_()) return;
        recruitsClaimManager = new RecruitsClaimManager();
        recruitsClaimManager.load(level);
    }
}

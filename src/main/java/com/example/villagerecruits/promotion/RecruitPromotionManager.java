package com.example.villagerecruits.promotion;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.EliteRecruitManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Promotes basic village recruits (recruits:recruit) to the kinds the village's equipment tier unlocks:
 * bowman from tier 1, crossbowman from tier 2, nomad from tier 3, the unlocked kind with the fewest units first.
 * Promoted units make up at most 1 in (5 - tier) of the village's soldiers (a quarter, a third, a half).
 * A promoted unit replaces the recruit, keeps its village, group, data and storage, and rolls to be an elite.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class RecruitPromotionManager {
    private static final String[] KINDS = {"bowman", "crossbowman", "nomad"};

    private RecruitPromotionManager() {}

    public static boolean tryPromote(AbstractRecruitEntity recruit, VillageFaction faction, int tier, StringBuilder log) {
        return tryPromoteAndGet(recruit, faction, tier, log) != null;
    }

    /** The unit that replaced the recruit, or null when it stays as it is. */
    public static AbstractRecruitEntity tryPromoteAndGet(AbstractRecruitEntity recruit, VillageFaction faction, int tier, StringBuilder log) {
        if (!(recruit.m_9236_() instanceof ServerLevel level) || !recruit.m_6084_() || tier < 1) return null;
        tier = Math.min(tier, KINDS.length);
        EntityType<?>[] types = new EntityType<?>[tier];
        int[] count = new int[tier];
        for (int i = 0; i < tier; i++) types[i] = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.fromNamespaceAndPath("recruits", KINDS[i]));
        int soldiers = 0, promoted = 0;
        for (UUID id : new ArrayList<>(faction.recruits)) {
            if (!(level.m_8791_(id) instanceof AbstractRecruitEntity r) || !r.m_6084_() || VillageNPCGroupManager.isNonSoldierRecruit(r)) continue;
            soldiers++;
            for (int i = 0; i < tier; i++) if (r.m_6095_() == types[i]) { count[i]++; promoted++; }
        }
        if ((promoted + 1) * (5 - tier) > soldiers) return null;
        int kind = tier - 1;
        for (int i = tier - 2; i >= 0; i--) if (count[i] < count[kind]) kind = i;
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.getGroupForRecruit(level, recruit.m_20148_());
        if (group == null || types[kind] == null || !(types[kind].m_20615_(level) instanceof AbstractRecruitEntity unit)) return null;

        UUID old = recruit.m_20148_();
        unit.m_7678_(recruit.m_20185_(), recruit.m_20186_(), recruit.m_20189_(), recruit.m_146908_(), recruit.m_146909_());
        unit.getPersistentData().m_128391_(recruit.getPersistentData());
        if (recruit.m_8077_()) unit.m_6593_(recruit.m_7770_());
        for (int i = 6; i < recruit.getInventory().m_6643_(); i++) unit.getInventory().m_6836_(i, recruit.getInventory().m_8020_(i)); // storage; 0-5 is gear
        unit.initSpawn();
        recruit.m_146870_();
        VillageNPCGroupManager.removeFromAllGroups(level, old);
        synchronized (VillageFactionManager.FACTION_LOCK) {
            faction.recruits.remove(old);
        }
        VillageNPCGroupManager.join(level, faction, group, unit);
        level.m_7967_(unit);
        EliteRecruitManager.maybeMakeElite(level, unit);
        log.append("Recruit ").append(old).append(": promoted to ").append(KINDS[kind])
                .append(EliteRecruitManager.isElite(unit) ? " (elite)" : "").append(" (tier ").append(tier).append(")\n");
        return unit;
    }

    /** Elites' abilities, on every recruit's tick (they come out of promotion). */
    @SubscribeEvent
    public static void onRecruitTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof AbstractRecruitEntity r && r.m_9236_() instanceof ServerLevel level) EliteRecruitManager.tickEliteAbilities(level, r);
    }
}

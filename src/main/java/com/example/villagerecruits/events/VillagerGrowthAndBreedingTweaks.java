/*
 * Runs on every villager's tick with two periodic steps, both timed by the villager's own tick
 * counter: babies have their age value raised faster, and when FARMER_FOOD_ENABLED is off,
 * villagers are topped up with food items.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "village_recruits")
public class VillagerGrowthAndBreedingTweaks {

    private static final int GROWTH_INTERVAL = 20;
    private static final int CHECK_INTERVAL = 200;

    @SubscribeEvent
    public static void onVillagerTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (villager.m_9236_().m_5776_()) return;

        int tick = villager.f_19797_;

        // speed up baby growth
        if (villager.m_6162_() && tick % GROWTH_INTERVAL == 0) {
            int age = villager.m_146764_();
            villager.m_146762_(age + 200);
        }

        if (tick % CHECK_INTERVAL != 0) return;

        // The food top-up is skipped entirely when FARMER_FOOD_ENABLED is on.
        if (VRConfig.COMMON.FARMER_FOOD_ENABLED.get()) return;

        // top up food so villagers can breed
        int breadCount = villager.m_35311_().m_18947_(Items.f_42406_);
        // A refill happens only below 24 of the first item; each refill adds 12 of it plus 8 each
        // of two other items, so those other items are not capped by this check.
        if (breadCount >= 24) return;
        villager.m_35311_().m_19173_(new ItemStack(Items.f_42406_, 12));
        villager.m_35311_().m_19173_(new ItemStack(Items.f_42619_, 8));
        villager.m_35311_().m_19173_(new ItemStack(Items.f_42620_, 8));
        // A positive age value is also reset to 0 whenever a refill happens.
        if (villager.m_146764_() > 0) villager.m_146762_(0);
    }
}

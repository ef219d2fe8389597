/*
 * Warns operators at login when the pen animal limits still need lowering, and adds a clickable
 * button that runs the fix command. The handler is an instance method in a class with no bus
 * annotation, so it only fires once an instance is registered on the Forge event bus.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.commands.VrFixAnimalCapCommand;
import com.example.villagerecruits.config.VRConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * LOGIN WARNING: tells operators when the pen animal limits still need lowering and offers a
 * clickable button that runs "/vrfixanimalcap", which sets animalHardCap, cowsPerPen and
 * sheepMaxBeforeSlaughter together.
 */
public class AnimalCapWarning {

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_20310_(2)) return; // server owner/ops only -- not a player concern
        // Once the command reports nothing to fix, the warning stops appearing on later logins.
        if (!VrFixAnimalCapCommand.needsFix()) return;
        int hardCap;
        // If reading the cap throws, for example before the common config is loaded, no warning is
        // sent at all.
        try { hardCap = VRConfig.COMMON.ANIMAL_HARD_CAP.get(); }
        catch (Throwable t) { return; }

        MutableComponent msg = Component.m_237113_(
                "[VillageRecruits Addon] Pen animal limits are still at the old defaults ("
                        + "animalHardCap " + hardCap + "). "
                        + "Penned animals are EXEMPT from the global animal cull, so this cap is the only thing "
                        + "bounding them -- and it applies per pen, per village. Profiling a 7-village "
                        + "world found ~146 penned cows and sheep, over a sixth of every loaded entity in "
                        + "the world. Lowering it is the cheapest TPS win this addon has.")
                .m_130940_(ChatFormatting.GOLD);
        player.m_213846_(msg);
        // The button sits between two yellow text parts, so it shows inline within the sentence.
        Component fix = Component.m_237113_("Click ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(fixBtn())
                .m_7220_(Component.m_237113_(" to set animalHardCap 6, cowsPerPen 4, sheepMaxBeforeSlaughter 5 "
                        + "now (all three together -- lowering the cap alone would stop the herds breeding).")
                        .m_130940_(ChatFormatting.YELLOW));
        player.m_213846_(fix);
    }

    private static MutableComponent fixBtn() {
        String cmd = "/vrfixanimalcap";
        // RUN_COMMAND makes the client run the command as the clicking player, who passed the
        // level-2 permission check above. The hover tooltip shows the exact command.
        return Component.m_237113_("[Lower pen limits]").m_130938_(s -> s
                .m_131140_(ChatFormatting.GREEN).m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Run " + cmd))));
    }
}

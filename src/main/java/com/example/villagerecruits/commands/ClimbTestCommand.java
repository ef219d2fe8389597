package com.example.villagerecruits.commands;

import com.example.villagerecruits.climb.RecruitClimbManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Comando de teste da mecânica de "escalar para alcançar o MovePos".
 *
 * /vrclimb here   -> pega a recruit mais próxima (raio 24) do jogador, desliga
 *                    follow e hold pos, define MovePos no jogador e deixa a
 *                    recruit se mover sozinha. Você observa se ela escala para te
 *                    alcançar. Logs aparecem se "climbDebug" estiver ligado no config.
 * /vrclimb force  -> mesma coisa, mas então chama RecruitClimbManager.forceClimb().
 */
public class ClimbTestCommand {

    private static void msg(CommandSourceStack src, String text) {
        src.m_288197_(() -> Component.m_237113_(text), false);
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("vrclimb")
                .requires(src -> src.m_6761_(0))
                .then(Commands.m_82127_("here")
                        .executes(ctx -> run(ctx.getSource(), false)))
                .then(Commands.m_82127_("force")
                        .executes(ctx -> run(ctx.getSource(), true))));
    }

    /**
     * Returns 1 once MovePos is set, and 0 when the source is not a player or no recruit is in
     * range.
     */
    private static int run(CommandSourceStack source, boolean force) {
        Player player = source.m_230896_();
        if (player == null) {
            msg(source, "§cOnly a player can use this command.");
            return 0;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();

        // 1) pega a recruit mais próxima (raio 24)
        AABB box = player.m_20191_().m_82400_(24.0);
        List<AbstractRecruitEntity> recruits = level.m_6443_(AbstractRecruitEntity.class, box, e -> true);
        AbstractRecruitEntity closest = null;
        double best = Double.MAX_VALUE;
        // The strict less-than keeps the first of several equally distant recruits. closest stays
        // null only when the list is empty.
        for (AbstractRecruitEntity r : recruits) {
            double d = r.m_20280_(player);
            if (d < best) { best = d; closest = r; }
        }
        if (closest == null) {
            msg(source, "§cNo recruit within 24 blocks.");
            return 0;
        }

        // 2) desliga follow e hold pos, e manda o MovePos pra cima do jogador
        try { closest.setShouldFollow(false); closest.setShouldHoldPos(false); } catch (Throwable ignored) {}
        // Follow and hold pos are cleared first, and any failure there is swallowed, so MovePos is
        // still set. The target is the player's block at this moment and does not follow the
        // player afterwards.
        closest.setMovePos(player.m_20183_());
        closest.setShouldMovePos(true);

        // 3) (modo force) força a escalada na hora
        if (force) {
            // Runs only after MovePos and ShouldMovePos are set on this recruit.
            RecruitClimbManager.forceClimb(closest);
            msg(source, "§a[climb] " + closest.m_7755_().getString() + " → MovePos set to you + FORCED climb.");
        } else {
            msg(source, "§a[climb] " + closest.m_7755_().getString() + " → MovePos set to you. Watch if it climbs to reach you.");
        }
        msg(source, "§7(enable 'climbDebug' in the config for decision logs)");
        return 1;
    }
}

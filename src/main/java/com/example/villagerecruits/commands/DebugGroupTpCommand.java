/*
 * Registers /debuggrouptp for players. It finds the village NPC group whose patrol center is
 * closest to the player in the current dimension, skipping attack groups. It reports the group's
 * id, center, distance, member count and leader status, then splits the member UUIDs into those
 * that resolve to a loaded recruit and those that do not. If any member is loaded, the player is
 * teleported to one chosen at random and keeps their own facing. Otherwise it only reports that no
 * member can be reached. Group data is read, never changed.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /debuggrouptp
 *
 * Encontra o grupo de aldeia mais próximo do jogador e teleporta para um
 * membro ALEATÓRIO — que obrigatoriamente está loaded (tem AbstractRecruitEntity).
 */
public class DebugGroupTpCommand {

    /**
     * Swallows any exception from sending so a failed chat message cannot stop the command before
     * the teleport.
     */
    private static void safe(CommandSourceStack src, String msg) {
        try { src.m_288197_(() -> Component.m_237113_(msg), false); } catch (Exception ignored) {}
    }

    public static void register(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("debuggrouptp")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> run(ctx.getSource())));
    }

    private static int run(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            safe(source, "§cOnly a player can use this command.");
            return 0;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();
        // 1) encontra o grupo de aldeia mais próximo (pelo patrolCenter)
        BlockPos origin = player.m_20183_();
        VillageNPCGroupManager.NPCGroup nearest = null;
        double best = Double.MAX_VALUE;
        for (VillageNPCGroupManager.NPCGroup g : VillageNPCGroupManager.getAllGroups(level).values()) {
            // Skips null entries, attack groups and groups without a patrol center. Squared
            // distances are compared, so no square root is taken per group.
            if (g == null || g.isAttackGroup || g.patrolCenter == null) continue;
            double d = g.patrolCenter.m_123331_(origin);
            if (d < best) { best = d; nearest = g; }
        }
        if (nearest == null) {
            safe(source, "§cNo village group found in this dimension.");
            return 0;
        }

        // 2) lista membros + leader (com diagnóstico do leader)
        safe(source, "§e=== DEBUG GROUP TP ===");
        safe(source, "§bGroup: §f" + nearest.groupID);
        // best holds the squared distance, so its square root gives blocks. For example, 2500
        // prints as "dist 50.0".
        safe(source, "§bCenter: §f" + nearest.patrolCenter + " §7(dist " + String.format("%.1f", Math.sqrt(best)) + ")");
        safe(source, "§bMembers (count): §f" + nearest.members.size());

        // um membro conta como "selecionável" se AGORA tem um
        // AbstractRecruitEntity carregado; os demais são fantasmas.
        List<AbstractRecruitEntity> present = new ArrayList<>();
        int phantom = 0;

        for (UUID uuid : nearest.members) {
            // The UUID lookup only finds entities currently loaded in this level. An unloaded
            // member, or a UUID that resolves to something other than a recruit, counts as
            // phantom.
            Entity e = level.m_8791_(uuid);
            if (e instanceof AbstractRecruitEntity r) {
                present.add(r);
            } else {
                phantom++;
            }
        }

        // The leader is resolved the same way, on its own, so its status is reported whether or
        // not the members loop found it.
        boolean leaderPresent = nearest.leader != null
                && level.m_8791_(nearest.leader) instanceof AbstractRecruitEntity;

        safe(source, "§bLeader: §f" + (nearest.leader == null
                ? "§cNONE"
                : nearest.leader + (leaderPresent ? " §a(present)" : " §c(PHANTOM/not loaded)")));
        safe(source, "§bPresent (loaded): §a" + present.size() + "  §bPhantom (uuid without entity): "
                + (phantom > 0 ? "§c" : "§a") + phantom);

        // 3) se houver qualquer membro carregado, sorteia um deles
        if (!present.isEmpty()) {
            // nextInt(size) gives an index from 0 to size − 1. The list is known to be non-empty
            // here, so the pick is always valid.
            AbstractRecruitEntity target = present.get(level.m_213780_().m_188503_(present.size()));

            // teleporta o JOGADOR para a posição do membro sorteado
            player.m_8999_(level,
                    target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    player.m_146908_(), player.m_146909_());

            safe(source, "§aTeleported to a random member: §f" + target.m_7755_().getString() + " §7(" + target.m_20148_() + ")");
            safe(source, "§7Pos: " + target.m_20183_());
            return 1;
        }

        safe(source, "§c⚠ No members actually loaded: all " + nearest.members.size()
                + " members are phantom or in unloaded chunks.");
        safe(source, "§7Cannot teleport to a nonexistent member.");
        // Returns 1 even though no teleport happened. Only the no-player and no-group cases return
        // 0.
        return 1;
    }
}

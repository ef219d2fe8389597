/*
 * Registers /debugcombat, which prints the state of the recruit nearest the command source to chat
 * and changes nothing. It reads the source's level and position instead of a player, so no player
 * is required. The printout covers the recruit's name, UUID, current target and distance, state
 * and order flags, its village NPC group and leader, and every goal and target goal with its
 * priority. It returns 0 when no recruit is in range and 1 otherwise.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

public class DebugCombatCommand {
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        LiteralArgumentBuilder<CommandSourceStack> cmd = Commands.m_82127_("debugcombat")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> execute(ctx.getSource()));

        dispatcher.register(cmd);
    }

    private static int execute(CommandSourceStack source) {
        // This is the source's exact Vec3 position, not a block position; both the search box and
        // the nearest-recruit choice are measured from it.
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();

        double radius = 32;
        // Builds a cube with side 2 × radius centred on the source. For example, a source at (100,
        // 64, -20) searches x 68..132, y 32..96 and z -52..12. Corners lie farther than 32 blocks
        // away, so "radius" in the message means half the cube's side.
        AABB box = new AABB(
                pos.f_82479_ - radius, pos.f_82480_ - radius, pos.f_82481_ - radius,
                pos.f_82479_ + radius, pos.f_82480_ + radius, pos.f_82481_ + radius
        );

        // The always-true filter keeps every recruit entity of any subclass inside the box.
        List<AbstractRecruitEntity> recruits = level.m_6443_(AbstractRecruitEntity.class, box, e -> true);

        if (recruits.isEmpty()) {
            source.m_288197_(() ->
                    Component.m_237113_(ChatFormatting.RED + "[VR] No recruit found within a radius of " + radius),
                    false
            );
            return 0;
        }

        // Picks the recruit with the smallest squared distance to the source position. The orElse
        // fallback only applies to an empty stream, which the isEmpty check above already rules
        // out.
        AbstractRecruitEntity recruit = recruits.stream()
                .min(Comparator.comparingDouble(r -> r.m_20238_(pos)))
                .orElse(recruits.get(0));

        // The UUID is also used later to look up the recruit's village NPC group.
        UUID id = recruit.m_20148_();
        String name = recruit.m_7755_().getString();

        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.GOLD + "=== DEBUG COMBAT RECRUIT ==="),
                false
        );

        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.AQUA + "Name: " + ChatFormatting.WHITE + name),
                false
        );

        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.AQUA + "UUID: " + ChatFormatting.WHITE + id),
                false
        );

        // The target may be null when the recruit has nothing to attack. The distance is the real
        // distance between the two entities, not a squared one, and is printed with two decimals:
        // 3.14159 shows as "3.14".
        Entity target = recruit.m_5448_();
        if (target != null) {
            double dist = recruit.m_20270_(target);
            source.m_288197_(() ->
                    Component.m_237113_(
                            ChatFormatting.AQUA + "Target: " + ChatFormatting.WHITE +
                                    target.m_7755_().getString() +
                                    ChatFormatting.GRAY + " (distance: " +
                                    String.format("%.2f", dist) + ")"
                    ), false
            );
        } else {
            source.m_288197_(() ->
                    Component.m_237113_(ChatFormatting.AQUA + "Target: " + ChatFormatting.RED + "NONE"),
                    false
            );
        }

        // Each value goes out as its own chat line. The values are the plain string forms of the
        // recruit's getters, read once at this moment.
        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.AQUA + "State: " + ChatFormatting.WHITE + recruit.getState()),
                false
        );

        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.AQUA + "needsToGetFood: " + ChatFormatting.WHITE + recruit.needsToGetFood()),
                false
        );

        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.AQUA + "getShouldMount: " + ChatFormatting.WHITE + recruit.getShouldMount()),
                false
        );

        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.AQUA + "getShouldMovePos: " + ChatFormatting.WHITE + recruit.getShouldMovePos()),
                false
        );

        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.AQUA + "getShouldHoldPos: " + ChatFormatting.WHITE + recruit.getShouldHoldPos()),
                false
        );

        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.AQUA + "isFollowing: " + ChatFormatting.WHITE + recruit.isFollowing()),
                false
        );

        // holdFormation is read directly as a field, not through a getter like the flags above it.
        source.m_288197_(() ->
                        Component.m_237113_(ChatFormatting.AQUA + "holdFormation: " + ChatFormatting.WHITE + recruit.holdFormation),
                false
        );

        // ---- INFORMAÇÃO DO GROUP ----
        VillageNPCGroupManager.NPCGroup group =
                VillageNPCGroupManager.getGroupForRecruit(level, id);

        // A null group prints NONE in red. A found group prints its id and its leader value as
        // stored.
        if (group != null) {
            source.m_288197_(() ->
                    Component.m_237113_(ChatFormatting.AQUA + "Village Group: " + ChatFormatting.WHITE + group.groupID),
                    false
            );
            source.m_288197_(() ->
                    Component.m_237113_(ChatFormatting.AQUA + "Leader: " + ChatFormatting.WHITE + group.leader),
                    false
            );
        } else {
            source.m_288197_(() ->
                    Component.m_237113_(ChatFormatting.AQUA + "Village Group: " + ChatFormatting.RED + "NONE"),
                    false
            );
        }

        // ---- GOALS REAIS ----
        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.YELLOW + "--- GOAL LIST ---"),
                false
        );

        // Walks every goal wrapper registered in the recruit's goal selector. Each line shows the
        // simple class name of the wrapped goal and its priority number. An anonymous goal class
        // has an empty simple name, so only its priority would show.
        recruit.f_21345_.m_148105_().forEach(w -> {
            source.m_288197_(() ->
                    Component.m_237113_(
                            ChatFormatting.GREEN + "Goal: " + ChatFormatting.WHITE +
                                    w.m_26015_().getClass().getSimpleName() +
                                    ChatFormatting.GRAY + " (priority " + w.m_26012_() + ")"
                    ),
                    false
            );
        });

        source.m_288197_(() ->
                        Component.m_237113_(ChatFormatting.YELLOW + "--- TARGET GOAL LIST ---"),
                false
        );

        // Same listing for the target selector, the goals that choose what the recruit attacks.
        recruit.f_21346_.m_148105_().forEach(w -> {
            source.m_288197_(() ->
                            Component.m_237113_(
                                    ChatFormatting.BLUE + "TargetGoal: " + ChatFormatting.WHITE +
                                            w.m_26015_().getClass().getSimpleName() +
                                            ChatFormatting.GRAY + " (priority " + w.m_26012_() + ")"
                            ),
                    false
            );
        });


        source.m_288197_(() ->
                Component.m_237113_(ChatFormatting.GREEN + "Debug complete."),
                false
        );

        // Reaching here always returns 1, whatever the recruit's state.
        return 1;
    }
}

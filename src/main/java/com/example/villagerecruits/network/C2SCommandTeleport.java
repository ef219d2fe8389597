package com.example.villagerecruits.network;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.util.VRTeleport;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: teleport to one of your villages (config:
 * {@code CLAIM_TELEPORT_ENABLED}). The server re-validates ownership and warps
 * the player plus their nearby owned recruits to the village centre.
 */
public class C2SCommandTeleport {

    private final BlockPos center;

    public C2SCommandTeleport(BlockPos center) {
        this.center = center;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(center);
    }

    public static C2SCommandTeleport decode(FriendlyByteBuf buf) {
        return new C2SCommandTeleport(buf.m_130135_());
    }

    public static void handle(C2SCommandTeleport msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            // The config switch is checked before any faction lookup.
            if (!VRConfig.COMMON.CLAIM_TELEPORT_ENABLED.get()) {
                feedback(sp, "Claim teleport is disabled.");
                return;
            }
            ServerLevel level = sp.m_20194_().m_129783_();

            String viewerId = VRQueries.viewerId(sp);
            if (viewerId == null) {
                feedback(sp, "You are not in a faction.");
                return;
            }
            if (!VRQueries.isOwnCenter(level, viewerId, msg.center)) {
                feedback(sp, "That village is not yours.");
                return;
            }

            // Land the player on the surface above the claim centre. Load the chunk
            // first so the heightmap is valid, and keep y at or above the world bottom.
            level.m_6325_(msg.center.m_123341_() >> 4, msg.center.m_123343_() >> 4);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                msg.center.m_123341_(), msg.center.m_123343_());
            y = Math.max(y, level.m_141937_());
            // Adding 0.5 lands in the middle of the block: x = 10 becomes 10.5.
            double tx = msg.center.m_123341_() + 0.5;
            double tz = msg.center.m_123343_() + 0.5;

            // Snapshot the player's recruits around them before warping; a radius
            // of 0 or less disables bringing them along.
            int radius = VRConfig.COMMON.CLAIM_TELEPORT_RECRUIT_RADIUS.get();
            UUID owner = sp.m_20148_();
            // Only recruits owned by this player are taken, and only around the player's current
            // position. The list must therefore be built before the player moves.
            List<AbstractRecruitEntity> recruits = radius <= 0 ? List.of()
                : level.m_6443_(AbstractRecruitEntity.class,
                    sp.m_20191_().m_82400_(radius),
                    r -> r.m_6084_() && owner.equals(r.getOwnerUUID()));

            // The player moves first and keeps their facing. Recruits follow to the same surface
            // height.
            sp.m_8999_(level, tx, y, tz, sp.m_146908_(), sp.m_146909_());
            for (AbstractRecruitEntity r : recruits) {
                // Recruits are scattered around the landing point instead of stacked on one block.
                // A roll of 0.9 gives (0.9 - 0.5) * 4 = +1.6 blocks.
                VRTeleport.hardTeleport(level, r, tx + (level.f_46441_.m_188500_() - 0.5) * 4.0, y,
                    tz + (level.f_46441_.m_188500_() - 0.5) * 4.0);
            }
            feedback(sp, "Teleported to your village"
                + (recruits.isEmpty() ? "." : " with " + recruits.size() + " recruit(s)."));
        });
        ctx.setPacketHandled(true);
    }

    private static void feedback(ServerPlayer sp, String text) {
        sp.m_213846_(Component.m_237113_("[Village Recruits] " + text));
    }
}

// Stand-in for Minecraft's BlockGetter (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Something blocks can be read from. */
public interface BlockGetter {
    BlockState m_8055_(BlockPos pos); // getBlockState

    BlockEntity m_7702_(BlockPos pos); // getBlockEntity

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); } // getFluidState

    /** clip: marches the ray in small steps and stops at the first block that is neither air nor liquid. */
    default net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext ctx) {
        net.minecraft.world.phys.Vec3 a = ctx.from, b = ctx.to;
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) / 0.02);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            BlockPos p = BlockPos.m_274446_(new net.minecraft.world.phys.Vec3(a.f_82479_ + dx * t, a.f_82480_ + dy * t, a.f_82481_ + dz * t));
            BlockState s = m_8055_(p);
            if (!s.m_60795_() && !(s.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock))
                return new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.HitResult.Type.BLOCK, p);
        }
        return new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.HitResult.Type.MISS, BlockPos.m_274446_(b));
    }
}

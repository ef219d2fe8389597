// Stand-in for Minecraft's Fluid (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Set;

/** A fluid kind (empty, water, lava) with its tags and its states: the source and flowing amounts 1..8. */
public class Fluid {
    private final String name;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState source;
    private final FluidState[] flowing = new FluidState[9]; // by amount 1..8 (8 = falling)

    Fluid(String name, Set<TagKey<Fluid>> tags) {
        this.name = name;
        this.tags = tags;
        this.source = new FluidState(this, name.equals("empty") ? 0 : 8, !name.equals("empty"));
        for (int amount = 1; amount <= 8; amount++) flowing[amount] = new FluidState(this, amount, false);
    }

    public FluidState defaultFluidState() { return source; }

    /** A flowing (not source) state with amount 1..8. */
    public FluidState getFlowing(int amount) { return this == Fluids.EMPTY ? source : flowing[Math.max(1, Math.min(8, amount))]; }

    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }

    /** The block standing for this fluid state in the world (water/lava with its level, air when empty). */
    BlockState createLegacyBlock(FluidState state) {
        if (this == Fluids.EMPTY) return Blocks.f_50016_.m_49966_();
        LiquidBlock block = (LiquidBlock) (this == Fluids.WATER ? Blocks.WATER : Blocks.LAVA);
        return block.stateFor(state);
    }

    @Override public String toString() { return "Fluid{minecraft:" + name + "}"; }
}

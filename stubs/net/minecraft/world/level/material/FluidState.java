// Stand-in for Minecraft's FluidState (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** The fluid in a block: its kind, amount (1..8; 0 = empty) and whether it is a source block. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    public Fluid getType() { return type; }

    public int getAmount() { return amount; }

    public boolean m_76170_() { return source; } // isSource

    public boolean m_76178_() { return type == Fluids.EMPTY; } // isEmpty

    public boolean m_205070_(TagKey<Fluid> tag) { return type.is(tag); } // is

    public BlockState createLegacyBlock() { return type.createLegacyBlock(this); }

    @Override public String toString() { return type + (m_76178_() ? "" : m_76170_() ? "[source]" : "[amount=" + amount + "]"); }
}

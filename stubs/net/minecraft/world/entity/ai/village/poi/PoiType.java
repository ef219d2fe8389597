// Stand-in for Minecraft's PoiType (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.world.level.block.state.BlockState;

import java.util.Set;

/** A kind of point of interest: the block states that are one, and how many villagers may claim each. */
public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
    public boolean is(BlockState state) { return matchingStates.contains(state); }
}

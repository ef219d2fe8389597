// Stand-in for Minecraft's Path (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** A straight-line path to a target block (the stand-in has no real pathfinding: every target counts as reachable). */
public class Path {
    private final BlockPos target;
    private final int accuracy;
    private boolean done;

    public Path(BlockPos target, int accuracy) {
        this.target = target;
        this.accuracy = accuracy;
    }

    public BlockPos m_77406_() { return target; } // getTarget

    public boolean m_77403_() { return true; } // canReach

    public Node m_77395_() { return new Node(target.m_123341_(), target.m_123342_(), target.m_123343_()); } // getEndNode (the target: straight paths end there)

    public boolean m_77392_() { return done; } // isDone

    /** How close (in blocks) counts as arrived. */
    public int accuracy() { return accuracy; }

    public void markDone() { done = true; }
}

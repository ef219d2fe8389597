// Stand-in for Minecraft's ClipContext (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, and what it stops at. */
public class ClipContext {
    public enum Block { OUTLINE }

    public enum Fluid { NONE }

    final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }
}

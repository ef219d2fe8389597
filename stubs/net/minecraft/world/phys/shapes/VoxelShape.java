// Stand-in for Minecraft's VoxelShape (not served by any registry): only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

/** A block's shape as boxes in block-local coordinates (0..1; fences reach 1.5 high). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); } // isEmpty

    public List<AABB> toAabbs() { return boxes; }

    /** True for exactly the unit cube. */
    public boolean isFullBlock() {
        return boxes.size() == 1 && boxes.get(0).equals(new AABB(0, 0, 0, 1, 1, 1));
    }
}

// Stand-in for Mojang's PoseStack (not served by any registry): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of 2D transforms (translate, then scale) applied to what GuiGraphics draws; z is ignored. */
public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] pose = {0, 0, 1, 1}; // tx, ty, sx, sy

    public void m_85836_() { stack.push(pose.clone()); } // pushPose

    public void m_85849_() { pose = stack.pop(); } // popPose

    public void m_252880_(float x, float y, float z) { // translate
        pose[0] += pose[2] * x;
        pose[1] += pose[3] * y;
    }

    public void m_85841_(float x, float y, float z) { // scale
        pose[2] *= x;
        pose[3] *= y;
    }

    /** Where a point drawn at (x, y) lands on the screen. */
    public int screenX(float x) { return Math.round(pose[0] + pose[2] * x); }

    public int screenY(float y) { return Math.round(pose[1] + pose[3] * y); }

    /** The horizontal scale, for the size of a drawn item. */
    public float scaleX() { return pose[2]; }
}

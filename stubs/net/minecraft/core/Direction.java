// Stand-in for Minecraft's Direction (not served by any registry): only the members this mod calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    final int stepX, stepY, stepZ;

    Direction(int sx, int sy, int sz) { stepX = sx; stepY = sy; stepZ = sz; }

    public Direction m_122424_() { return values()[ordinal() ^ 1]; } // getOpposite
    public int m_122429_() { return stepX; } // getStepX
    public int m_122431_() { return stepZ; } // getStepZ

    @Override public String toString() { return name().toLowerCase(java.util.Locale.ROOT); }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }

        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}

// Stand-in for Minecraft's ChestType (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

/** SINGLE, or which half of a double chest (seen from the front). */
public enum ChestType {
    SINGLE, LEFT, RIGHT;

    public ChestType getOpposite() { return this == LEFT ? RIGHT : this == RIGHT ? LEFT : SINGLE; }
}

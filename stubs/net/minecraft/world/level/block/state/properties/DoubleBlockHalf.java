// Stand-in for Minecraft's DoubleBlockHalf (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }

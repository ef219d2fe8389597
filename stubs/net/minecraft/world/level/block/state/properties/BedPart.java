// Stand-in for Minecraft's BedPart (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum BedPart { HEAD, FOOT }

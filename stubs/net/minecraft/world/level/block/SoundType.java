// Stand-in for Minecraft's SoundType (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The sounds a block makes; each kind names its minecraft:block.KIND.* sound events. */
public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType LADDER = new SoundType("ladder");
    public static final SoundType ROOTED_DIRT = new SoundType("rooted_dirt");
    public static final SoundType BAMBOO_WOOD = new SoundType("bamboo_wood");
    public static final SoundType CHERRY_WOOD = new SoundType("cherry_wood");
    public static final SoundType NETHER_WOOD = new SoundType("nether_wood");
    public static final SoundType EMPTY = new SoundType("empty");

    private final SoundEvent hitSound;

    public SoundType(String kind) {
        this.hitSound = SoundEvent.createVariableRangeEvent(new ResourceLocation("minecraft", "block." + kind + ".hit"));
    }

    public SoundEvent m_56778_() { return hitSound; } // getHitSound
}

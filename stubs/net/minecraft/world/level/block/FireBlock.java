// Stand-in for Minecraft's FireBlock (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block;

/** Fire: only the target of the mod's FireBlockMixin (no Mixin runtime here, so it is never patched). */
public class FireBlock extends Block {
    /**
     * Unlike Minecraft's fire, this has no age, spreading or burning out.
     */
    public FireBlock(Properties properties) { super(properties); }
}

// Stand-in for Minecraft's BannerItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** A banner (minecraft:<colour>_banner); its patterns live in the stack's BlockEntityTag. */
public class BannerItem extends Item {
    /**
     * Unlike Minecraft's, this is no block item and places nothing.
     */
    public BannerItem(Item.Properties properties) { super(properties); }
}

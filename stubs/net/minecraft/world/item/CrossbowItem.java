// Stand-in for Minecraft's CrossbowItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** A crossbow. */
public class CrossbowItem extends Item {
    /**
     * Unlike Minecraft's, not a projectile weapon; it shoots nothing.
     */
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}

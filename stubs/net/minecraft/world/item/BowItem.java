// Stand-in for Minecraft's BowItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** A bow. */
public class BowItem extends Item {
    /**
     * Unlike Minecraft's, not a projectile weapon; it shoots nothing.
     */
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}

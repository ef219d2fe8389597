// Stand-in for Minecraft's ShieldItem (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

/** A shield. */
public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft's Cow (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** minecraft:cow, an animal to test with. */
public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes() {
        setBaseAttribute(Attributes.f_22276_, 10);
        setBaseAttribute(Attributes.f_22279_, 0.2);
    }
}

// Stand-in for Forge's LivingKnockBackEvent (not served by any registry): only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a living entity is about to be knocked back; cancelling leaves it where it is. */
@Cancelable
public class LivingKnockBackEvent extends LivingEvent {
    private final float strength;
    private final double ratioX, ratioZ;

    public LivingKnockBackEvent(LivingEntity entity, float strength, double ratioX, double ratioZ) {
        super(entity);
        this.strength = strength;
        this.ratioX = ratioX;
        this.ratioZ = ratioZ;
    }

    public float getStrength() { return strength; }

    public double getRatioX() { return ratioX; }

    public double getRatioZ() { return ratioZ; }
}

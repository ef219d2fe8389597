// Stand-in for Minecraft's MobEffectInstance (not served by any registry): only the members this mod calls.
package net.minecraft.world.effect;

/** An effect on an entity: which, how strong, for how many more ticks. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public MobEffect m_19544_() { return effect; } // getEffect

    public int m_19557_() { return duration; } // getDuration

    public int m_19564_() { return amplifier; } // getAmplifier

    public boolean m_19571_() { return ambient; } // isAmbient

    public boolean m_19572_() { return visible; } // isVisible

    /** Takes over a stronger or longer instance of the same effect; true if this changed. */
    public boolean m_19558_(MobEffectInstance other) { // update
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        return changed;
    }

    /** One tick passes; false once it has run out. */
    public boolean tickDown() { return --duration > 0; }

    @Override
    public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}

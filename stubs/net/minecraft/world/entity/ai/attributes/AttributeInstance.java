// Stand-in for Minecraft's AttributeInstance (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** One entity's value of an attribute: base value and modifiers. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    /**
     * Minecraft's also takes a callback it runs on every change; this stub reports changes to
     * nothing.
     */
    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    public Attribute m_22099_() { return attribute; } // getAttribute

    public double m_22115_() { return baseValue; } // getBaseValue

    public void m_22100_(double value) { baseValue = value; } // setBaseValue

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); } // getModifier

    public Collection<AttributeModifier> m_22122_() { return Collections.unmodifiableCollection(modifiers.values()); } // getModifiers

    private void add(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.m_22209_())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.m_22209_(), modifier);
    }

    public void m_22118_(AttributeModifier modifier) { add(modifier); } // addTransientModifier

    public void m_22125_(AttributeModifier modifier) { add(modifier); } // addPermanentModifier (entities are not saved here)

    public void m_22120_(UUID id) { modifiers.remove(id); } // removeModifier

    /** Base plus additions, then each multiply-base on that sum, then each multiply-total; clamped to the range. */
    public double m_22135_() { // getValue
        double base = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }
}

// Stand-in for Minecraft's Attribute (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of living entities (max health, speed...), with its default and allowed range. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue, minValue, maxValue;

    public Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double m_22082_() { return defaultValue; } // getDefaultValue

    public double m_6740_(double value) { return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value)); } // sanitizeValue

    public String m_22087_() { return descriptionId; } // getDescriptionId

    @Override
    public String toString() { return descriptionId; }
}

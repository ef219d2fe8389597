// Stand-in for Minecraft's AttributeModifier (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** A change to an attribute: added to the base, or multiplying base or total. */
public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; } // getId

    public String m_22214_() { return name; } // getName

    public double m_22218_() { return amount; } // getAmount

    public Operation m_22217_() { return operation; } // getOperation

    @Override
    public String toString() { return "AttributeModifier{" + name + " " + operation + " " + amount + ", id=" + id + "}"; }
}

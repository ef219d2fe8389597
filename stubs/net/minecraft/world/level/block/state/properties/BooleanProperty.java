// Stand-in for Minecraft's BooleanProperty (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) { super(name, Boolean.class); }

    public static BooleanProperty create(String name) { return new BooleanProperty(name); }

    // false first: the default of every boolean property here (waterlogged=false).
    @Override public List<Boolean> getPossibleValues() { return List.of(false, true); }

    @Override public String getName(Boolean value) { return value.toString(); }
}

// Stand-in for Forge's LevelEvent (not served by any registry): only the members this mod calls.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    private final Level level;

    public LevelEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    /** Posted when a level is loaded, before it ticks. */
    public static class Load extends LevelEvent {
        public Load(Level level) { super(level); }
    }
}

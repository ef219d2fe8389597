// Stand-in for Minecraft's Level (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

/** A world: its game time, its random and the entities in it (a flat world; blocks come with the parts that read them). */
public abstract class Level {
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final boolean clientSide;

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    public long m_46467_() { return gameTime; } // getGameTime

    public boolean m_5776_() { return clientSide; } // isClientSide

    public RandomSource m_213780_() { return f_46441_; } // getRandom

    public abstract MinecraftServer m_7654_(); // getServer

    public List<? extends Player> m_6907_() { // players
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public boolean m_7967_(Entity entity) { // addFreshEntity
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Drops entities marked removed. */
    protected void removeDiscarded() { entities.removeIf(Entity::m_213877_); }
}

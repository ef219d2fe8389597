// Stand-in for Minecraft's Entity (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Anything with a position in a level. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    public int f_19797_; // tickCount

    protected Entity(Level level) { this.level = level; }

    public int m_19879_() { return id; } // getId

    public UUID m_20148_() { return uuid; } // getUUID

    public Level m_9236_() { return level; } // level

    protected void setLevel(Level level) { this.level = level; }

    public double m_20185_() { return x; } // getX

    public double m_20186_() { return y; } // getY

    public double m_20189_() { return z; } // getZ

    public Vec3 m_20182_() { return new Vec3(x, y, z); } // position

    public BlockPos m_20183_() { return BlockPos.m_274446_(m_20182_()); } // blockPosition

    public void m_6034_(double x, double y, double z) { // setPos
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); } // teleportTo

    public MinecraftServer m_20194_() { return level.m_7654_(); } // getServer

    public abstract Component m_7755_(); // getName

    public String m_6302_() { return m_7755_().getString(); } // getScoreboardName

    /** Forge: data kept with the entity for mods. */
    public CompoundTag getPersistentData() { return persistentData; }

    public boolean m_20310_(int level) { return false; } // hasPermissions

    public CommandSourceStack m_20203_() { // createCommandSourceStack
        return new CommandSourceStack(m -> {}, m_20182_(), (ServerLevel) level, m_20310_(4) ? 4 : m_20310_(2) ? 2 : 0,
                m_6302_(), m_20194_(), this);
    }

    public boolean m_6084_() { return !removed; } // isAlive

    public boolean m_213877_() { return removed; } // isRemoved

    public void m_146870_() { removed = true; } // discard

    public void m_8119_() { f_19797_++; } // tick
}

// Stand-in for Workers' AbstractWorkAreaEntity (not served by any registry): only the members this mod calls.
package com.talhanation.workers.entities.workarea;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import java.util.UUID;

/** A marker entity standing for a work area (width × height × depth from its corner), owned by a player and a team. */
public abstract class AbstractWorkAreaEntity extends Entity {
    private UUID playerUUID;
    private String playerName = "";
    private String teamStringID = "";
    private int width = 16, height = 8, depth = 16;

    protected AbstractWorkAreaEntity(EntityType<? extends AbstractWorkAreaEntity> type, Level level) { super(type, level); }

    public UUID getPlayerUUID() { return playerUUID; }

    public void setPlayerUUID(UUID id) { playerUUID = id; }

    public String getPlayerName() { return playerName; }

    public void setPlayerName(String name) { playerName = name; }

    public String getTeamStringID() { return teamStringID; }

    public void setTeamStringID(String id) { teamStringID = id; }

    public void setSize(int width, int height, int depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public AABB getArea() {
        return new AABB(m_20185_(), m_20186_(), m_20189_(), m_20185_() + width, m_20186_() + height, m_20189_() + depth);
    }
}

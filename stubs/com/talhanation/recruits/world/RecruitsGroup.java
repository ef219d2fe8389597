// Stand-in for Recruits' RecruitsGroup (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.world;

import net.minecraft.nbt.CompoundTag;

import java.util.UUID;

/** A player's named group of recruits (recruits point at it through their group UUID). */
public class RecruitsGroup {
    private final UUID uuid;
    private final UUID playerUUID;
    private String name;

    public RecruitsGroup(UUID uuid, UUID playerUUID, String name) {
        this.uuid = uuid;
        this.playerUUID = playerUUID;
        this.name = name;
    }

    public UUID getUUID() { return uuid; }

    public UUID getPlayerUUID() { return playerUUID; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    CompoundTag toNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128362_("UUID", uuid);
        t.m_128362_("Player", playerUUID);
        t.m_128359_("Name", name == null ? "" : name);
        return t;
    }

    static RecruitsGroup fromNBT(CompoundTag t) {
        return new RecruitsGroup(t.m_128342_("UUID"), t.m_128342_("Player"), t.m_128461_("Name"));
    }
}

// Stand-in for Recruits' RecruitsFaction (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.world;

import net.minecraft.nbt.CompoundTag;

import java.util.UUID;

/** A Recruits faction: string id (= scoreboard team name), display name, leader, colours and banner. */
public class RecruitsFaction {
    private final String stringID;
    private String teamDisplayName;
    private UUID teamLeaderUUID;
    private String teamLeaderName;
    private int teamColor;   // RGB
    private byte unitColor;  // dye id
    private CompoundTag banner = new CompoundTag();

    public RecruitsFaction(String stringID, String teamDisplayName, UUID teamLeaderUUID, String teamLeaderName) {
        this.stringID = stringID;
        this.teamDisplayName = teamDisplayName;
        this.teamLeaderUUID = teamLeaderUUID;
        this.teamLeaderName = teamLeaderName;
    }

    public String getStringID() { return stringID; }

    public String getTeamDisplayName() { return teamDisplayName; }

    public void setTeamDisplayName(String name) { this.teamDisplayName = name; }

    public UUID getTeamLeaderUUID() { return teamLeaderUUID; }

    public void setTeamLeaderID(UUID id) { this.teamLeaderUUID = id; }

    public String getTeamLeaderName() { return teamLeaderName; }

    public void setTeamLeaderName(String name) { this.teamLeaderName = name; }

    public int getTeamColor() { return teamColor; }

    public void setTeamColor(int rgb) { this.teamColor = rgb; }

    public byte getUnitColor() { return unitColor; }

    public void setUnitColor(byte color) { this.unitColor = color; }

    public CompoundTag getBanner() { return banner; }

    public void setBanner(CompoundTag banner) { this.banner = banner == null ? new CompoundTag() : banner.m_6426_(); }

    CompoundTag toNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("ID", stringID);
        t.m_128359_("DisplayName", teamDisplayName == null ? stringID : teamDisplayName);
        if (teamLeaderUUID != null) t.m_128362_("LeaderUUID", teamLeaderUUID);
        t.m_128359_("LeaderName", teamLeaderName == null ? "" : teamLeaderName);
        t.m_128405_("TeamColor", teamColor);
        t.m_128405_("UnitColor", unitColor);
        t.m_128365_("Banner", banner.m_6426_());
        return t;
    }

    static RecruitsFaction fromNBT(CompoundTag t) {
        RecruitsFaction f = new RecruitsFaction(t.m_128461_("ID"), t.m_128461_("DisplayName"),
                t.m_128403_("LeaderUUID") ? t.m_128342_("LeaderUUID") : null, t.m_128461_("LeaderName"));
        f.teamColor = t.m_128451_("TeamColor");
        f.unitColor = (byte) t.m_128451_("UnitColor");
        f.banner = t.m_128469_("Banner");
        return f;
    }
}

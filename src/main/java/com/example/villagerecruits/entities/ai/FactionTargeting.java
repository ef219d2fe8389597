package com.example.villagerecruits.entities.ai;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;

/**
 * Who fights whom. A faction is a scoreboard team (a recruit without one falls back to its owner's team, then
 * to its village tag); war is a Recruits ENEMY relation. Monsters are everyone's enemies, and so is a player
 * (with the recruits he owns) lately marked hostile by the faction ({@link PlayerHostilityTracker}).
 */
public final class FactionTargeting {

    private FactionTargeting() {}

    /** Faction id of an entity, or null when it has none. */
    public static String factionOf(LivingEntity e) {
        if (e == null) return null;
        Team team = e.m_5647_();
        if (team != null) return team.m_5758_();
        if (!(e instanceof AbstractRecruitEntity r)) return null;
        LivingEntity owner = r.getOwner();
        if (owner != null && owner.m_5647_() != null) return owner.m_5647_().m_5758_();
        String tag = r.getPersistentData().m_128461_("VillageFactionID");
        return tag.isEmpty() ? null : tag;
    }

    /** The player behind an entity: the owner of a recruit (the village owner is nobody's). */
    public static UUID realOwnerOf(LivingEntity e) {
        if (!(e instanceof AbstractRecruitEntity r)) return null;
        UUID owner = r.getOwnerUUID();
        return owner == null || owner.equals(VillageFactionManager.FAKE_OWNER) ? null : owner;
    }

    /** Same entity, same player behind both, same faction, or allied factions. */
    public static boolean areAllied(LivingEntity a, LivingEntity b) {
        if (a == null || b == null) return false;
        if (a == b) return true;
        UUID pa = a instanceof Player ? a.m_20148_() : realOwnerOf(a);
        UUID pb = b instanceof Player ? b.m_20148_() : realOwnerOf(b);
        if (pa != null && pa.equals(pb)) return true;
        String fa = factionOf(a), fb = factionOf(b);
        if (fa == null || fb == null) return false;
        return fa.equals(fb) || FactionEvents.recruitsDiplomacyManager.getRelation(fa, fb) == DiplomacyStatus.ALLY;
    }

    /** Whether {@code self} (a recruit or worker) should fight {@code other}. */
    public static boolean isEnemy(AbstractRecruitEntity self, LivingEntity other) {
        if (other == null || !other.m_6084_() || areAllied(self, other)) return false;
        if (other instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        if (other instanceof Villager) return false; // a villager's team is its village's, for trade: not a foe
        if (other instanceof Enemy) return true;
        String mine = factionOf(self);
        if (mine == null) return false;
        String theirs = factionOf(other);
        if (theirs != null && FactionEvents.recruitsDiplomacyManager.getRelation(mine, theirs) == DiplomacyStatus.ENEMY) return true;
        UUID player = other instanceof Player ? other.m_20148_() : realOwnerOf(other);
        return player != null && PlayerHostilityTracker.isHostile(mine, player, self.m_9236_().m_46467_());
    }
}

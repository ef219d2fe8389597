// Stand-in for Minecraft's Team (not served by any registry): only the members this mod calls.
package net.minecraft.world.scores;

import java.util.Collection;

/** A scoreboard team as entities see it. */
public abstract class Team {
    public enum CollisionRule {
        ALWAYS("always"), NEVER("never"), PUSH_OTHER_TEAMS("pushOtherTeams"), PUSH_OWN_TEAM("pushOwnTeam");

        public final String name;

        CollisionRule(String name) { this.name = name; }

        public static CollisionRule byName(String name) {
            for (CollisionRule r : values()) if (r.name.equals(name)) return r;
            return null;
        }
    }

    public boolean m_83536_(Team other) { return other != null && this == other; } // isAlliedTo

    public abstract String m_5758_(); // getName

    public abstract boolean m_6260_(); // isAllowFriendlyFire

    public abstract Collection<String> m_6809_(); // getPlayers

    public abstract CollisionRule m_7156_(); // getCollisionRule
}

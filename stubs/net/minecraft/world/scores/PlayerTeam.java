// Stand-in for Minecraft's PlayerTeam (not served by any registry): only the members this mod calls.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A named team on a scoreboard: its members (scoreboard names), display name, colour and rules. */
public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.m_237113_(name);
    }

    @Override
    public String m_5758_() { return name; } // getName

    public Component m_83364_() { return displayName; } // getDisplayName

    public void m_83353_(Component displayName) { // setDisplayName
        // A null display name falls back to a literal of the team name here, whereas Minecraft's
        // PlayerTeam throws IllegalArgumentException on null.
        this.displayName = displayName == null ? Component.m_237113_(name) : displayName;
        scoreboard.onTeamChanged(this);
    }

    public ChatFormatting m_7414_() { return color; } // getColor

    public void m_83351_(ChatFormatting color) { // setColor
        this.color = color;
        scoreboard.onTeamChanged(this);
    }

    @Override
    public boolean m_6260_() { return allowFriendlyFire; } // isAllowFriendlyFire

    public void m_83355_(boolean allow) { // setAllowFriendlyFire
        allowFriendlyFire = allow;
        scoreboard.onTeamChanged(this);
    }

    @Override
    public CollisionRule m_7156_() { return collisionRule; } // getCollisionRule

    public void m_83344_(CollisionRule rule) { // setCollisionRule
        collisionRule = rule;
        scoreboard.onTeamChanged(this);
    }

    /**
     * Callers get a read-only view here, whereas Minecraft's PlayerTeam hands out its own mutable
     * member set.
     */
    @Override
    public Collection<String> m_6809_() { return Collections.unmodifiableSet(players); } // getPlayers

    Set<String> members() { return players; }

    @Override
    public String toString() { return "PlayerTeam[" + name + "]"; }
}

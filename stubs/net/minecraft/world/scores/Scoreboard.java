// Stand-in for Minecraft's Scoreboard (not served by any registry): only the members this mod calls.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The teams and who is on which (players by name, other entities by UUID string); at most one team each. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();
    private Runnable onChange = () -> {};

    /** Called after every change (the server's scoreboard marks its saved data dirty). */
    public void setOnChange(Runnable onChange) { this.onChange = onChange; }

    /**
     * Only the change callback runs here; nothing is sent to clients, whereas Minecraft's server
     * scoreboard broadcasts each team change to the connected players.
     */
    void onTeamChanged(PlayerTeam team) { onChange.run(); }

    public PlayerTeam m_83489_(String name) { return teamsByName.get(name); } // getPlayerTeam

    public PlayerTeam m_83492_(String name) { // addPlayerTeam
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        onChange.run();
        return team;
    }

    public void m_83475_(PlayerTeam team) { // removePlayerTeam
        teamsByName.remove(team.m_5758_());
        for (String player : team.members()) teamsByPlayer.remove(player);
        team.members().clear();
        onChange.run();
    }

    public boolean m_6546_(String player, PlayerTeam team) { // addPlayerToTeam
        if (m_83500_(player) != null) m_83495_(player);
        teamsByPlayer.put(player, team);
        team.members().add(player);
        onChange.run();
        return true;
    }

    public boolean m_83495_(String player) { // removePlayerFromTeam
        PlayerTeam team = m_83500_(player);
        if (team == null) return false;
        m_6519_(player, team);
        return true;
    }

    public void m_6519_(String player, PlayerTeam team) { // removePlayerFromTeam
        if (m_83500_(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '"
                    + team.m_5758_() + "'.");
        }
        teamsByPlayer.remove(player);
        team.members().remove(player);
        onChange.run();
    }

    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); } // getPlayersTeam

    public Collection<PlayerTeam> m_83491_() { return Collections.unmodifiableCollection(teamsByName.values()); } // getPlayerTeams

    public Collection<String> m_83488_() { return Collections.unmodifiableSet(teamsByName.keySet()); } // getTeamNames

    // ---- saved with the world (data/scoreboard.dat) ----

    public ListTag saveTeams() {
        ListTag list = new ListTag();
        for (PlayerTeam t : teamsByName.values()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", t.m_5758_());
            // The display name is stored as its plain text, so styling is lost on reload;
            // Minecraft stores it as a JSON text component.
            tag.m_128359_("DisplayName", t.m_83364_().getString());
            tag.m_128359_("TeamColor", t.m_7414_().m_126666_());
            tag.m_128379_("AllowFriendlyFire", t.m_6260_());
            tag.m_128359_("CollisionRule", t.m_7156_().name);
            ListTag players = new ListTag();
            for (String p : t.m_6809_()) players.add(StringTag.m_129297_(p));
            tag.m_128365_("Players", players);
            list.add(tag);
        }
        return list;
    }

    public void loadTeams(ListTag list) {
        Runnable saved = onChange;
        onChange = () -> {};
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            String name = tag.m_128461_("Name");
            PlayerTeam team = m_83489_(name) != null ? m_83489_(name) : m_83492_(name);
            team.m_83353_(Component.m_237113_(tag.m_128461_("DisplayName")));
            ChatFormatting color = ChatFormatting.m_126657_(tag.m_128461_("TeamColor"));
            if (color != null) team.m_83351_(color);
            team.m_83355_(tag.m_128471_("AllowFriendlyFire"));
            Team.CollisionRule rule = Team.CollisionRule.byName(tag.m_128461_("CollisionRule"));
            if (rule != null) team.m_83344_(rule);
            ListTag players = tag.m_128437_("Players", Tag.TAG_STRING);
            for (int j = 0; j < players.size(); j++) m_6546_(players.m_128778_(j), team);
        }
        onChange = saved;
    }
}

// Stand-in for Minecraft's ScoreboardSaveData (not served by any registry): only the members this mod calls.
package net.minecraft.world.scores;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/** Keeps the server scoreboard's teams in the overworld's data storage as "scoreboard". */
public class ScoreboardSaveData extends SavedData {
    public static final String FILE_ID = "scoreboard";
    private final Scoreboard scoreboard;

    public ScoreboardSaveData(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
        scoreboard.setOnChange(this::m_77762_);
    }

    public ScoreboardSaveData load(CompoundTag tag) {
        scoreboard.loadTeams(tag.m_128437_("Teams", Tag.TAG_COMPOUND));
        return this;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) { // save
        tag.m_128365_("Teams", scoreboard.saveTeams());
        return tag;
    }
}

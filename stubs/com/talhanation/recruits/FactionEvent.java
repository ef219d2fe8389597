// Stand-in for Recruits' FactionEvent (not served by any registry): only the members this mod calls.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsFaction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class FactionEvent extends Event {
    private final ServerLevel level;
    private final RecruitsFaction faction;

    public FactionEvent(ServerLevel level, RecruitsFaction faction) {
        this.level = level;
        this.faction = faction;
    }

    public ServerLevel getLevel() { return level; }

    public RecruitsFaction getFaction() { return faction; }

    /** Posted when a faction has been created; canceling undoes the creation. The creator is null for a faction made by code. */
    @Cancelable
    public static class Created extends FactionEvent {
        private final ServerPlayer creator;

        public Created(ServerLevel level, RecruitsFaction faction, ServerPlayer creator) {
            super(level, faction);
            this.creator = creator;
        }

        public ServerPlayer getCreator() { return creator; }
    }
}

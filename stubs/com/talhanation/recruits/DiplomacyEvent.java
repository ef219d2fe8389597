// Stand-in for Recruits' DiplomacyEvent (not served by any registry): only the members this mod calls.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class DiplomacyEvent extends Event {
    private final ServerLevel level;

    public DiplomacyEvent(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    /** Posted before faction A's stance toward faction B changes; canceling keeps the old stance. */
    @Cancelable
    public static class RelationChanged extends DiplomacyEvent {
        private final String factionA, factionB;
        private final DiplomacyStatus oldStatus, newStatus;

        public RelationChanged(ServerLevel level, String factionA, String factionB, DiplomacyStatus oldStatus, DiplomacyStatus newStatus) {
            super(level);
            this.factionA = factionA;
            this.factionB = factionB;
            this.oldStatus = oldStatus;
            this.newStatus = newStatus;
        }

        public String getFactionA() { return factionA; }

        public String getFactionB() { return factionB; }

        public DiplomacyStatus getOldStatus() { return oldStatus; }

        public DiplomacyStatus getNewStatus() { return newStatus; }
    }
}

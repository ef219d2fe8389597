// Stand-in for Minecraft's PoiRecord (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** One point of interest in the world: where, which type, and how many of its tickets are still free. */
public class PoiRecord {
    private final BlockPos pos;
    private final Holder<PoiType> poiType;
    private int freeTickets;

    public PoiRecord(BlockPos pos, Holder<PoiType> poiType) {
        this.pos = pos.m_7949_();
        this.poiType = poiType;
        this.freeTickets = poiType.m_203334_().maxTickets();
    }

    public BlockPos m_27257_() { return pos; } // getPos

    public Holder<PoiType> getPoiType() { return poiType; }

    public boolean hasSpace() { return freeTickets > 0; }

    public boolean isOccupied() { return freeTickets != poiType.m_203334_().maxTickets(); }

    /** A villager claims it (its bed, its job site); false when it is full. */
    public boolean acquireTicket() {
        if (freeTickets <= 0) return false;
        freeTickets--;
        return true;
    }

    public boolean releaseTicket() {
        if (freeTickets >= poiType.m_203334_().maxTickets()) return false;
        freeTickets++;
        return true;
    }

    @Override public String toString() { return "PoiRecord{" + pos.m_123344_() + " " + poiType.m_203543_().map(k -> k.m_135782_().toString()).orElse("?") + "}"; }
}

// Stand-in for Minecraft's PoiManager (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The level's points of interest, kept in step with its blocks (the level reports every block
 * change): placing a bed adds a HOME at its head, breaking it removes it. Answers for loaded and
 * unloaded chunks alike, as Minecraft's POI storage does.
 */
public class PoiManager {
    private final Map<Long, PoiRecord> records = new TreeMap<>();

    public enum Occupancy {
        HAS_SPACE(PoiRecord::hasSpace), IS_OCCUPIED(PoiRecord::isOccupied), ANY(r -> true);

        private final Predicate<? super PoiRecord> test;

        Occupancy(Predicate<? super PoiRecord> test) { this.test = test; }

        public Predicate<? super PoiRecord> getTest() { return test; }
    }

    /** Called by the level for every block change. */
    public void updateFromBlockChange(BlockPos pos, BlockState oldState, BlockState newState) {
        Optional<Holder<PoiType>> oldType = PoiTypes.forState(oldState);
        Optional<Holder<PoiType>> newType = PoiTypes.forState(newState);
        if (oldType.equals(newType)) return;
        if (oldType.isPresent()) remove(pos);
        newType.ifPresent(t -> add(pos, t));
    }

    /**
     * Replaces any record here with a fresh one, all tickets free; Minecraft's keeps an existing
     * same-type record.
     */
    public void add(BlockPos pos, Holder<PoiType> type) { records.put(pos.m_121878_(), new PoiRecord(pos, type)); }

    public void remove(BlockPos pos) { records.remove(pos.m_121878_()); }

    public Optional<Holder<PoiType>> getType(BlockPos pos) {
        PoiRecord r = records.get(pos.m_121878_());
        return r == null ? Optional.empty() : Optional.of(r.getPoiType());
    }

    public Optional<PoiRecord> getRecord(BlockPos pos) { return Optional.ofNullable(records.get(pos.m_121878_())); }

    /** POIs of a matching type within {@code radius} blocks (straight-line, as Minecraft) of {@code pos}. */
    public Stream<PoiRecord> m_27181_(Predicate<Holder<PoiType>> type, BlockPos pos, int radius, Occupancy occupancy) { // getInRange
        double r2 = (double) radius * radius;
        return records.values().stream()
                .filter(r -> type.test(r.getPoiType()))
                .filter(occupancy.getTest())
                .filter(r -> r.m_27257_().m_123331_(pos) <= r2);
    }

    public long m_27121_(Predicate<Holder<PoiType>> type, BlockPos pos, int radius, Occupancy occupancy) { // getCountInRange
        return m_27181_(type, pos, radius, occupancy).count();
    }
}

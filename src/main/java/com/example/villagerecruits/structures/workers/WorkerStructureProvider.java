package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.datapack.InGameWorldPack;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;
import com.example.villagerecruits.structures.meta.CapturedStructures;
import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.production.ProductionStructurePool;
import com.example.villagerecruits.structures.production.ProductionStructures;
import com.example.villagerecruits.structures.production.ProductionSubtype;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;

/**
 * The structure templates the village builds, by key: the built-in production sites ({@code vr_production:})
 * and the captured structures ({@code vr_captured:}). A template is NBT with width/height/depth, the side its
 * entrance faces and a list "blocks" of {x,y,z,block,state}; resolved for a road, it is turned so the
 * entrance faces the road.
 */
public final class WorkerStructureProvider {
    private WorkerStructureProvider() {}

    public enum Category { HOUSE, WORK, BARRACKS, PRODUCTION }

    public static final class Candidate {
        public final Category category;
        public final String key;

        Candidate(Category category, String key) {
            this.category = category;
            this.key = key;
        }
    }

    public static final class Chosen {
        public final CompoundTag nbt;
        public final int width, height, depth;

        Chosen(CompoundTag nbt) {
            this.nbt = nbt;
            width = nbt.m_128451_("width");
            height = nbt.m_128451_("height");
            depth = nbt.m_128451_("depth");
        }
    }

    /** Horizontal directions in clockwise order. */
    private static final Direction[] CW = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /** The unturned template of a key, or null. */
    public static CompoundTag baseNbt(ServerLevel level, BlockPos anchor, String key) {
        CompoundTag nbt = ProductionStructures.nbt(key);
        if (nbt == null && key != null && key.startsWith(InGameWorldPack.NAMESPACE + ":")) { // the in-game editor's buildings
            try (InputStream in = Files.newInputStream(InGameStructurePack.nbtFile(level.m_7654_(), key.substring(InGameWorldPack.NAMESPACE.length() + 1)))) {
                return NbtIo.m_128939_(in);
            } catch (IOException e) {
                return null;
            }
        }
        return nbt != null ? nbt : CapturedStructures.get(key);
    }

    /** Every structure there is a template for: the production pools, then the meta store's structures. */
    public static List<Candidate> candidates(ServerLevel level, BlockPos pos) {
        Map<String, Candidate> out = new LinkedHashMap<>();
        for (ProductionSubtype s : ProductionSubtype.values())
            for (String key : ProductionStructurePool.keysFor(s)) out.put(key, new Candidate(Category.PRODUCTION, key));
        for (StructureMeta m : StructureMetaStore.all()) {
            if (m.key == null || out.containsKey(m.key) || baseNbt(level, pos, m.key) == null) continue;
            Category c = switch (m.type) {
                case HOUSE -> Category.HOUSE;
                case BARRACKS -> Category.BARRACKS;
                case PRODUCTION -> Category.PRODUCTION;
                default -> Category.WORK;
            };
            out.put(m.key, new Candidate(c, m.key));
        }
        return new ArrayList<>(out.values());
    }

    public static Chosen resolveKey(ServerLevel level, BlockPos pos, String key) {
        CompoundTag nbt = baseNbt(level, pos, key);
        return nbt == null ? null : new Chosen(nbt);
    }

    /** A verified building (not a production site) for a slot, picked at random. */
    public static Chosen choose(ServerLevel level, BlockPos slot) {
        List<Candidate> pool = new ArrayList<>();
        for (Candidate c : candidates(level, slot))
            if (c.category != Category.PRODUCTION && StructureMetaStore.isVerified(c.key)) pool.add(c);
        return pool.isEmpty() ? null : resolveKey(level, slot, pool.get(level.f_46441_.m_188503_(pool.size())).key);
    }

    /** The template turned so its entrance faces {@code roadDir}; blocks keep x/z in 0..width-1 / 0..depth-1. */
    public static Chosen resolveForRoad(ServerLevel level, BlockPos pos, String key, Direction roadDir) {
        CompoundTag base = baseNbt(level, pos, key);
        return base == null ? null : new Chosen(turn(base, rotationFor(level, pos, key, roadDir)));
    }

    /** Clockwise degrees (0/90/180/270) that bring the template's entrance round to {@code roadDir}. */
    public static int rotationFor(ServerLevel level, BlockPos pos, String key, Direction roadDir) {
        CompoundTag base = baseNbt(level, pos, key);
        Direction facing = null;
        if (base != null && base.m_128441_("facing")) facing = byName(base.m_128461_("facing"));
        if (facing == null) {
            // meta facing is a yaw: 0 south, 90 west, 180 north, 270 east
            StructureMeta m = StructureMetaStore.get(key);
            facing = CW[Math.floorMod(Math.round((m == null ? 0 : m.facing) / 90f) + 2, 4)];
        }
        return Math.floorMod(index(roadDir) - index(facing), 4) * 90;
    }

    private static CompoundTag turn(CompoundTag base, int deg) {
        CompoundTag out = base.m_6426_();
        int q = deg / 90;
        if (q == 0) return out;
        int w = base.m_128451_("width"), d = base.m_128451_("depth");
        ListTag blocks = out.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            int x = b.m_128451_("x"), z = b.m_128451_("z");
            b.m_128405_("x", q == 1 ? d - 1 - z : q == 2 ? w - 1 - x : z);
            b.m_128405_("z", q == 1 ? x : q == 2 ? d - 1 - z : w - 1 - x);
            CompoundTag state = b.m_128469_("state");
            if (!state.m_128441_("Properties")) continue;
            CompoundTag props = state.m_128469_("Properties"), turned = new CompoundTag();
            for (String k : props.m_128431_()) {
                String v = props.m_128461_(k);
                Direction kd = byName(k), vd = byName(v);
                if (kd != null) k = turned(kd, q);                       // fence/wall sides
                else if (vd != null && k.equals("facing")) v = turned(vd, q);
                else if (k.equals("axis") && q % 2 == 1 && !v.equals("y")) v = v.equals("x") ? "z" : "x";
                turned.m_128359_(k, v);
            }
            state.m_128365_("Properties", turned);
        }
        if (q % 2 == 1) {
            out.m_128405_("width", d);
            out.m_128405_("depth", w);
        }
        Direction f = out.m_128441_("facing") ? byName(out.m_128461_("facing")) : null;
        if (f != null) out.m_128359_("facing", turned(f, q));
        return out;
    }

    private static String turned(Direction d, int q) {
        return CW[(index(d) + q) % 4].toString();
    }

    private static int index(Direction d) {
        for (int i = 0; i < 4; i++) if (CW[i] == d) return i;
        return 2;
    }

    private static Direction byName(String s) {
        for (Direction d : CW) if (d.toString().equals(s.toLowerCase(Locale.ROOT))) return d;
        return null;
    }
}

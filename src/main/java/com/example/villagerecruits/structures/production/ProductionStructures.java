package com.example.villagerecruits.structures.production;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Built-in structure NBT for the six production sites, built in code and cached per key.
 */
public final class ProductionStructures {
    /**
     * nbt() returns null for any key outside this prefix.
     */
    public static final String PREFIX = "vr_production:";

    private ProductionStructures() {
    }

    private static final ConcurrentMap<String, CompoundTag> CACHE = new ConcurrentHashMap<>();

    /** Built-in template for a production site key, or null for unknown keys. */
    public static CompoundTag nbt(String key) {
        if (key == null || !key.startsWith(PREFIX)) return null;
        // A null result stores nothing, so unknown keys under the prefix are built again on every
        // call. A cached tag is one shared instance handed to every caller.
        return CACHE.computeIfAbsent(key, k -> switch (k) {
            case "vr_production:wheat_farm" -> wheatFarm();
            case "vr_production:lumber_camp" -> lumberCamp();
            case "vr_production:cow_pen" -> cowPen();
            case "vr_production:sheep_pen" -> sheepPen();
            case "vr_production:forge" -> forge();
            case "vr_production:mine_entrance" -> mineEntrance();
            default -> null;
        });
    }

    // --- shared build helpers --------------------------------------------------------------------------

    private static final class Builder {
        final String name;
        final int w;
        final int h;
        final int d;
        final ListTag blocks = new ListTag();

        Builder(String name, int w, int h, int d) {
            this.name = name;
            this.w = w;
            this.h = h;
            this.d = d;
        }

        void put(int x, int y, int z, String block, String... props) {
            CompoundTag state = new CompoundTag();
            state.m_128359_("Name", block);
            if (props.length > 0) {
                CompoundTag p = new CompoundTag();
                // Props are read as name/value pairs, and an odd trailing entry is dropped.
                for (int i = 0; i + 1 < props.length; i += 2) p.m_128359_(props[i], props[i + 1]);
                state.m_128365_("Properties", p);
            }
            CompoundTag b = new CompoundTag();
            b.m_128405_("x", x);
            b.m_128405_("y", y);
            b.m_128405_("z", z);
            // The block name is kept both in "block", which ProductionSiteGeometry matches chests
            // against, and in state.Name.
            b.m_128359_("block", block);
            b.m_128365_("state", state);
            blocks.add(b);
        }

        void floor(String block) {
            for (int x = 0; x < w; x++)
                for (int z = 0; z < d; z++) put(x, 0, z, block);
        }

        /** Single-height fence ring at y=1, with a gate on the south midpoint. */
        void fencePerimeterWithSouthGate(String fence, String gate) {
            // This is the middle column: 6 of 0..12 for the 13-wide farm, 5 of 0..10 for the pens.
            int gateX = w / 2;
            for (int x = 0; x < w; x++) {
                put(x, 1, 0, fence);
                if (x == gateX) put(x, 1, d - 1, gate, "facing", "south");
                else put(x, 1, d - 1, fence);
            }
            // z runs 1..d-2 because the north and south rows already hold the corners.
            for (int z = 1; z < d - 1; z++) {
                put(0, 1, z, fence);
                put(w - 1, 1, z, fence);
            }
        }

        /** Deposit corner: chest and torch at y=1, a two-high fence post and a 3x3 roof at y=3 over the corner. */
        void depositCorner(String planks, String fence) {
            // The chest sits one cell in from the fence corner. The apron later moves it to cell
            // (2,1,2), which is the cell ProductionSiteGeometry reads.
            put(1, 1, 1, "minecraft:chest", "facing", "south");
            put(2, 1, 1, "minecraft:torch");
            put(2, 1, 2, fence);
            put(2, 2, 2, fence);
            // The roof covers x and z 0..2, including the fence ring's corner cells, one level
            // above the top of the post.
            for (int x = 0; x <= 2; x++)
                for (int z = 0; z <= 2; z++) put(x, 3, z, planks); // roof over the chest
        }

        CompoundTag build() {
            CompoundTag root = new CompoundTag();
            root.m_128359_("name", name);
            root.m_128405_("width", w);
            root.m_128405_("height", h);
            root.m_128405_("depth", d);
            // Every template is written facing south, and its gates, doorways and chest facings
            // are set for that.
            root.m_128359_("facing", "south");
            root.m_128365_("blocks", blocks);
            root.m_128365_("entities", new ListTag());
            return root;
        }
    }

    /**
     * Shifts every block by +1 on x and z and adds a ring of dirt at y=0 around the build, growing width and
     * depth by 2.
     */
    private static CompoundTag withDirtApron(CompoundTag nbt) {
        // This mutates and returns the same tag, and it runs before the tag is cached. y and
        // height stay unchanged.
        int w = nbt.m_128451_("width");
        int d = nbt.m_128451_("depth");
        ListTag blocks = nbt.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            b.m_128405_("x", b.m_128451_("x") + 1);
            b.m_128405_("z", b.m_128451_("z") + 1);
        }
        // 13x13 becomes 15x15 with 2*15 + 2*13 = 56 dirt cells in the ring. 11x9 becomes 13x11
        // with 44.
        int nw = w + 2;
        int nd = d + 2;
        for (int x = 0; x < nw; x++)
            for (int z = 0; z < nd; z++)
                if (x == 0 || x == nw - 1 || z == 0 || z == nd - 1) {
                    CompoundTag state = new CompoundTag();
                    state.m_128359_("Name", "minecraft:dirt");
                    CompoundTag b = new CompoundTag();
                    b.m_128405_("x", x);
                    b.m_128405_("y", 0);
                    b.m_128405_("z", z);
                    b.m_128359_("block", "minecraft:dirt");
                    b.m_128365_("state", state);
                    blocks.add(b);
                }
        nbt.m_128405_("width", nw);
        nbt.m_128405_("depth", nd);
        return nbt;
    }

    // --- the six sites ---------------------------------------------------------------------------------

    /** Fenced grass field with a deposit corner. */
    private static CompoundTag wheatFarm() {
        Builder b = new Builder("wheat_farm", 13, 5, 13);
        b.floor("minecraft:grass_block");
        b.fencePerimeterWithSouthGate("minecraft:oak_fence", "minecraft:oak_fence_gate");
        b.depositCorner("minecraft:oak_planks", "minecraft:oak_fence");
        return withDirtApron(b.build());
    }

    /** Fenced grass plot with a grid of oak saplings and a deposit corner. */
    private static CompoundTag lumberCamp() {
        Builder b = new Builder("lumber_camp", 13, 5, 13);
        b.floor("minecraft:grass_block");
        b.fencePerimeterWithSouthGate("minecraft:oak_fence", "minecraft:oak_fence_gate");
        b.depositCorner("minecraft:oak_planks", "minecraft:oak_fence");
        // x and z each take 4, 7 and 10, giving a 3x3 grid of 9 saplings three cells apart.
        for (int x = 4; x <= 10; x += 3)
            for (int z = 4; z <= 10; z += 3) b.put(x, 1, z, "minecraft:oak_sapling");
        return withDirtApron(b.build());
    }

    /**
     * Cobblestone shell with a two-block shaft opening in the floor, a doorway in the south wall, a plank
     * roof, a chest and two torches. Footprint 7x7.
     */
    private static CompoundTag mineEntrance() {
        // The apron grows this to 9x9, which is what footprintSide reports.
        Builder b = new Builder("mine_entrance", 7, 5, 7);
        // floor, leaving the shaft opening
        for (int x = 0; x < 7; x++)
            for (int z = 0; z < 7; z++) {
                // The opening is at x=3, z=2 and z=3, two cells running north to south.
                boolean shaftMouth = x == 3 && (z == 2 || z == 3);
                if (!shaftMouth) b.put(x, 0, z, "minecraft:cobblestone");
            }
        for (int y = 1; y <= 3; y++) {
            for (int x = 0; x < 7; x++) {
                b.put(x, y, 0, "minecraft:cobblestone"); // north wall
                // south wall with a two-wide, two-high doorway
                boolean doorway = (x == 3 || x == 4) && y <= 2;
                if (!doorway) b.put(x, y, 6, "minecraft:cobblestone");
            }
            for (int z = 1; z < 6; z++) {
                b.put(0, y, z, "minecraft:cobblestone"); // west and east walls
                b.put(6, y, z, "minecraft:cobblestone");
            }
        }
        // The roof is at y=4, the top level of a build 5 high (y 0..4).
        for (int x = 0; x < 7; x++)
            for (int z = 0; z < 7; z++) b.put(x, 4, z, "minecraft:oak_planks");
        b.put(1, 1, 1, "minecraft:chest", "facing", "south");
        b.put(5, 1, 1, "minecraft:torch");
        b.put(1, 1, 5, "minecraft:torch");
        return withDirtApron(b.build());
    }

    /** Fenced grass pen with a deposit corner. */
    private static CompoundTag cowPen() {
        // This is 11 wide by 9 deep. The apron makes it 13x11, so footprintSide reports 13.
        Builder b = new Builder("cow_pen", 11, 5, 9);
        b.floor("minecraft:grass_block");
        b.fencePerimeterWithSouthGate("minecraft:oak_fence", "minecraft:oak_fence_gate");
        b.depositCorner("minecraft:oak_planks", "minecraft:oak_fence");
        return withDirtApron(b.build());
    }

    /** Same pen as the cow pen. */
    private static CompoundTag sheepPen() {
        Builder b = new Builder("sheep_pen", 11, 5, 9);
        b.floor("minecraft:grass_block");
        b.fencePerimeterWithSouthGate("minecraft:oak_fence", "minecraft:oak_fence_gate");
        b.depositCorner("minecraft:oak_planks", "minecraft:oak_fence");
        return withDirtApron(b.build());
    }

    /** Stone-brick shelter with a slab roof, three furnaces, a chest and two torches. */
    private static CompoundTag forge() {
        Builder b = new Builder("forge", 7, 5, 7);
        b.floor("minecraft:stone_bricks");
        for (int y = 1; y <= 3; y++) {
            for (int x = 0; x < 7; x++) {
                b.put(x, y, 0, "minecraft:stone_bricks");
                // south wall: doorway as in the mine_entrance
                boolean doorway = (x == 3 || x == 4) && y <= 2;
                if (!doorway) b.put(x, y, 6, "minecraft:stone_bricks");
            }
            for (int z = 1; z < 6; z++) {
                b.put(0, y, z, "minecraft:stone_bricks");
                b.put(6, y, z, "minecraft:stone_bricks");
            }
        }
        for (int x = 0; x < 7; x++)
            for (int z = 0; z < 7; z++) b.put(x, 4, z, "minecraft:stone_brick_slab", "type", "bottom");
        // The furnaces at x=2..4 and the chest at x=1 share row z=1 against the north wall.
        b.put(2, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(3, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(4, 1, 1, "minecraft:furnace", "facing", "south");
        b.put(1, 1, 1, "minecraft:chest", "facing", "south");
        b.put(5, 1, 1, "minecraft:torch");
        b.put(1, 1, 5, "minecraft:torch");
        return withDirtApron(b.build());
    }
}

package com.example.villagerecruits.client.faction;

import com.example.villagerecruits.special.FactionStance;
import com.example.villagerecruits.special.PlayerStance;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The faction being made, held in memory while the player works through the wizard.
 *
 * <p>Nothing here is validated as it is built.
 *
 * <p>When a faction is loaded, its JSON tree is kept and copied on write, so a field the
 * wizard does not know about survives the round-trip rather than being deleted by a save.
 */
@OnlyIn(Dist.CLIENT)
public final class FactionDraft {

    public static final int MAX_NAMES = 5;

    //  ---- the faction itself ----

    /** Identifier only; prefixed with {@code vr_ingame:} by {@link #fullId()}. */
    public String id;
    /** Editing an existing faction rather than creating one. */
    public boolean existing;

    public final List<String> names = new ArrayList<>();
    public int weight = 1;

    /** The banner's base colour, or {@code null} for no banner. */
    public String bannerBase = null;
    public final List<BannerLayer> bannerLayers = new ArrayList<>();

    public String teamColor = null;
    public String unitColor = null;

    public PlayerStance playerStance = PlayerStance.NEUTRAL;

    /** Faction-wide cost scaling, or {@code null} to leave it unset. */
    public Double costMultiplier = null;

    /** Per-slot gear. */
    public final List<GearDraft> melee = new ArrayList<>();
    public final List<GearDraft> ranged = new ArrayList<>();
    public final List<GearDraft> head = new ArrayList<>();
    public final List<GearDraft> chest = new ArrayList<>();
    public final List<GearDraft> legs = new ArrayList<>();
    public final List<GearDraft> feet = new ArrayList<>();

    /** Written as {@code "free_ammo": false} only when off; the default is left out of the file. */
    public boolean freeAmmo = true;

    /** Mod ids this faction needs; written as {@code requires_mods} when not empty. */
    public final List<String> requiresMods = new ArrayList<>();

    /** Outgoing relations keyed by lowercased party id. A new, empty one is not written. */
    public final Map<String, RelationDraft> relations = new LinkedHashMap<>();

    /** The raw tree this was loaded from, or {@code null} for a fresh faction. Everything
     *  the wizard does not surface is carried across to the next save. */
    private JsonObject original = null;

    /**
     * Drafts come only from blank() or of().
     */
    private FactionDraft(String id, boolean existing) {
        this.id = id;
        this.existing = existing;
    }

    public static FactionDraft blank() {
        return new FactionDraft("", false);
    }

    /**
     * The loaded tree is kept as given, not copied; toJson() later works on a deep copy of it, so
     * saving never changes it.
     */
    public static FactionDraft of(String id, JsonObject json) {
        FactionDraft d = new FactionDraft(id, true);
        d.original = json;

        // A malformed value is not worth crashing the editor over; it is skipped on its own,
        // so the values after it are still read and the next save keeps them.
        try {
            if (json.has("name_pool")) {
                for (JsonElement e : json.getAsJsonArray("name_pool")) {
                    try { d.names.add(e.getAsString()); } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
        // A weight below 1, e.g. 0 or -3, reads as 1.
        try { if (json.has("weight")) d.weight = Math.max(1, json.get("weight").getAsInt()); } catch (Exception ignored) {}
        try { if (json.has("team_color")) d.teamColor = json.get("team_color").getAsString(); } catch (Exception ignored) {}
        try { if (json.has("unit_color")) d.unitColor = json.get("unit_color").getAsString(); } catch (Exception ignored) {}
        try { if (json.has("cost_multiplier")) d.costMultiplier = json.get("cost_multiplier").getAsDouble(); } catch (Exception ignored) {}
        try { if (json.has("free_ammo")) d.freeAmmo = json.get("free_ammo").getAsBoolean(); } catch (Exception ignored) {}
        try {
            if (json.has("player_stance")) d.playerStance = PlayerStance.parse(json.get("player_stance").getAsString());
        } catch (Exception ignored) {}

        try {
            if (json.has("banner")) {
                JsonObject b = json.getAsJsonObject("banner");
                // A banner object with no base still gives a non-null bannerBase of white; a layer
                // with no pattern throws inside the inner try and only that layer is dropped.
                d.bannerBase = b.has("base") ? b.get("base").getAsString() : "white";
                if (b.has("patterns")) {
                    for (JsonElement e : b.getAsJsonArray("patterns")) {
                        try {
                            JsonObject p = e.getAsJsonObject();
                            d.bannerLayers.add(new BannerLayer(
                                    p.get("pattern").getAsString(),
                                    p.has("color") ? p.get("color").getAsString() : "white"));
                        } catch (Exception ignored) {}
                    }
                }
            }
        } catch (Exception ignored) {}

        // obj() returns null for a missing or non-object value and readGear accepts a null parent,
        // so absent equipment or armor just leaves those lists empty.
        JsonObject eq = obj(json, "equipment");
        readGear(eq, "melee", d.melee);
        readGear(eq, "ranged", d.ranged);
        JsonObject armor = obj(eq, "armor");
        readGear(armor, "head", d.head);
        readGear(armor, "chest", d.chest);
        readGear(armor, "legs", d.legs);
        readGear(armor, "feet", d.feet);

        // Every outgoing edge of this faction; entries that are not objects are skipped.
        JsonObject rel = obj(json, "relations");
        if (rel != null) {
            for (Map.Entry<String, JsonElement> e : rel.entrySet()) {
                if (!e.getValue().isJsonObject()) continue;
                // Keys are lowercased, so two keys differing only in case collapse into one and
                // the later one in file order wins.
                d.relations.put(e.getKey().toLowerCase(Locale.ROOT), RelationDraft.of(e.getValue().getAsJsonObject()));
            }
        }

        // An absent or malformed list reads as no requirements; blank and duplicate
        // entries are skipped.
        if (json.has("requires_mods") && json.get("requires_mods").isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray("requires_mods")) {
                try {
                    String s = e.getAsString();
                    if (s != null && !s.isBlank() && !d.requiresMods.contains(s)) d.requiresMods.add(s);
                } catch (Exception ignored) {}
            }
        }
        return d;
    }

    /**
     * Non-object entries and entries with no readable item are dropped.
     */
    private static void readGear(JsonObject parent, String key, List<GearDraft> out) {
        if (parent == null || !parent.has(key) || !parent.get(key).isJsonArray()) return;
        for (JsonElement e : parent.getAsJsonArray(key)) {
            if (!e.isJsonObject()) continue;
            GearDraft g = GearDraft.of(e.getAsJsonObject());
            if (g != null) out.add(g);
        }
    }

    /** The whole file, ready to write, on top of a copy of the tree it was loaded from. */
    public JsonObject toJson() {
        // Starting from a deep copy carries over keys the draft doesn't model and leaves original
        // untouched, so each save starts from the same loaded tree.
        JsonObject o = original != null ? original.deepCopy() : new JsonObject();

        JsonArray pool = new JsonArray();
        for (String n : names) pool.add(n);
        // name_pool, weight and player_stance are always written, even when the name list is
        // empty.
        o.add("name_pool", pool);

        o.addProperty("weight", weight);
        o.addProperty("player_stance", playerStance.name().toLowerCase(Locale.ROOT));

        // The banner object is rebuilt from scratch, so only base and patterns appear in it; a
        // null base removes the banner.
        if (bannerBase != null) {
            JsonObject b = new JsonObject();
            b.addProperty("base", bannerBase);
            JsonArray layers = new JsonArray();
            for (BannerLayer l : bannerLayers) {
                JsonObject p = new JsonObject();
                p.addProperty("pattern", l.pattern());
                p.addProperty("color", l.color());
                layers.add(p);
            }
            b.add("patterns", layers);
            o.add("banner", b);
        } else {
            o.remove("banner");
        }

        if (teamColor != null) o.addProperty("team_color", teamColor); else o.remove("team_color");
        if (unitColor != null) o.addProperty("unit_color", unitColor); else o.remove("unit_color");
        if (costMultiplier != null) o.addProperty("cost_multiplier", costMultiplier);
        else o.remove("cost_multiplier");

        // Only an explicit false is written; true removes the key so the default stays out of the
        // file.
        if (!freeAmmo) o.addProperty("free_ammo", false); else o.remove("free_ammo");

        if (requiresMods.isEmpty()) o.remove("requires_mods");
        else {
            JsonArray mods = new JsonArray();
            for (String m : requiresMods) mods.add(m);
            o.add("requires_mods", mods);
        }

        writeEquipment(o);
        writeRelations(o);
        return o;
    }

    private void writeEquipment(JsonObject o) {
        // Existing equipment and armor objects from the copy are reused so slots not modelled here
        // survive; an empty slot list removes its key, and an object left empty is removed too.
        JsonObject eq = o.has("equipment") && o.get("equipment").isJsonObject()
                ? o.getAsJsonObject("equipment") : new JsonObject();

        putGear(eq, "melee", melee);
        putGear(eq, "ranged", ranged);

        JsonObject armor = eq.has("armor") && eq.get("armor").isJsonObject()
                ? eq.getAsJsonObject("armor") : new JsonObject();
        putGear(armor, "head", head);
        putGear(armor, "chest", chest);
        putGear(armor, "legs", legs);
        putGear(armor, "feet", feet);
        if (armor.size() > 0) eq.add("armor", armor); else eq.remove("armor");

        if (eq.size() > 0) o.add("equipment", eq); else o.remove("equipment");
    }

    private static void putGear(JsonObject parent, String key, List<GearDraft> list) {
        if (list.isEmpty()) { parent.remove(key); return; }
        JsonArray arr = new JsonArray();
        for (GearDraft g : list) arr.add(g.toJson());
        parent.add(key, arr);
    }

    private void writeRelations(JsonObject o) {
        // The relations object is rebuilt from the map, so a party missing from the map is
        // dropped; each relation keeps its own other fields through its original tree.
        JsonObject rel = new JsonObject();
        for (Map.Entry<String, RelationDraft> e : relations.entrySet()) {
            JsonObject r = e.getValue().toJson();
            if (r != null) rel.add(e.getKey(), r);
        }
        if (rel.size() > 0) o.add("relations", rel);
        else o.remove("relations");
    }

    /** Builds an actual banner {@link ItemStack} from this draft, for the preview. */
    public ItemStack toBannerStack() {
        // A null or unrecognised base colour previews as white; a missing banner item falls back
        // to Items.f_42660_.
        String base = bannerBase != null && DyeColor.m_41057_(bannerBase, null) != null ? bannerBase : "white";
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", base + "_banner"));
        ItemStack stack = new ItemStack(item != null ? item : Items.f_42660_);

        ListTag patterns = new ListTag();
        for (BannerLayer l : bannerLayers) {
            // An unrecognised layer colour becomes white; the pattern string is written as it
            // stands.
            DyeColor c = DyeColor.m_41057_(l.color(), DyeColor.WHITE);
            CompoundTag t = new CompoundTag();
            t.m_128359_("Pattern", l.pattern());
            t.m_128405_("Color", c.m_41060_());
            patterns.add(t);
        }
        stack.m_41698_("BlockEntityTag").m_128365_("Patterns", patterns);
        return stack;
    }

    /**
     * Copies the base colour and pattern layers of a banner {@code stack} into this draft.
     * Returns {@code false}, leaving the draft untouched, if the stack is not a banner
     * whose id names a dye colour.
     */
    public boolean copyBannerFrom(ItemStack stack) {
        // Every check comes before the draft is touched, so a false return leaves it as it was.
        if (!(stack.m_41720_() instanceof BannerItem)) return false;

        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null || !key.m_135815_().endsWith("_banner")) return false;
        // e.g. red_banner gives red.
        String base = key.m_135815_().substring(0, key.m_135815_().length() - "_banner".length());

        // The base must name a dye colour.
        if (DyeColor.m_41057_(base, null) == null) return false;

        bannerBase = base;
        // Layers are cleared even when the stack has no Patterns list, so a plain banner leaves
        // just the base colour.
        bannerLayers.clear();

        CompoundTag bet = stack.m_41737_("BlockEntityTag");
        if (bet != null && bet.m_128425_("Patterns", Tag.TAG_LIST)) {
            ListTag list = bet.m_128437_("Patterns", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.m_128728_(i);
                DyeColor c = DyeColor.m_41053_(t.m_128451_("Color"));
                bannerLayers.add(new BannerLayer(t.m_128461_("Pattern"), c.m_41065_()));
            }
        }
        return true;
    }

    /** All gear entries across every slot. */
    public int gearCount() {
        int n = 0;
        for (GearSlot s : GearSlot.values()) n += s.listIn(this).size();
        return n;
    }

    /**
     * Every mod namespace some piece of this faction's gear or ammo comes from, in the
     * order they first appear. {@code minecraft} is left out.
     */
    public List<String> gearModIds() {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (GearSlot s : GearSlot.values()) {
            for (GearDraft g : s.listIn(this)) {
                addNamespace(out, g.itemId);
                addNamespace(out, g.ammoId);
            }
        }
        // minecraft is removed only after all ids are collected, so the first-seen order of the
        // other namespaces is kept.
        out.remove("minecraft");
        return new ArrayList<>(out);
    }

    private static void addNamespace(Set<String> out, String itemId) {
        if (itemId == null) return;
        int colon = itemId.indexOf(':');
        // Ids without a namespace, or with the colon first, e.g. stone or :x, add nothing.
        if (colon <= 0) return;
        out.add(itemId.substring(0, colon));
    }

    /**
     * One piece of gear's worth of data: its tier, what it costs, and (for a
     * projectile weapon) what it fires.
     */
    public static final class GearDraft {
        public String itemId;
        public int tier = 1;
        public final Map<String, Integer> cost = new LinkedHashMap<>();
        public String ammoId = null;
        private JsonObject original = null;

        public GearDraft(String itemId) {
            this.itemId = itemId;
        }

        static GearDraft of(JsonObject o) {
            String item = str(o, "item");
            if (item == null) return null;
            GearDraft g = new GearDraft(item);
            g.original = o;

            // Tier is held within 1..3: 5 reads as 3, 0 as 1, and a missing or unreadable tier as
            // 1.
            g.tier = Math.max(1, Math.min(3, intOr(o, "tier", 1)));
            g.ammoId = str(o, "ammo");
            if (o.has("cost") && o.get("cost").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("cost").entrySet()) {
                    try {
                        int n = e.getValue().getAsInt();
                        // Counts of zero or less are dropped, as are values that aren't numbers.
                        if (n > 0) g.cost.put(e.getKey(), n);
                    } catch (Exception ignored) {}
                }
            }
            return g;
        }

        JsonObject toJson() {
            JsonObject o = original != null ? original.deepCopy() : new JsonObject();
            o.addProperty("tier", tier);
            o.addProperty("item", itemId);

            if (cost.isEmpty()) {
                o.remove("cost");
            } else {
                JsonObject c = new JsonObject();
                // The cost object is rebuilt from the map, so a key removed here disappears from
                // the file.
                for (Map.Entry<String, Integer> e : cost.entrySet()) c.addProperty(e.getKey(), e.getValue());
                o.add("cost", c);
            }

            if (ammoId != null) o.addProperty("ammo", ammoId); else o.remove("ammo");
            return o;
        }

        public ItemStack stack() {
            Item item = lookup(itemId);
            return item == null ? ItemStack.f_41583_ : new ItemStack(item);
        }

        public boolean resolves() {
            return lookup(itemId) != null;
        }

        public String itemLabel() {
            Item item = lookup(itemId);
            // An id not in the registry shows as the raw id string.
            return item == null ? itemId : new ItemStack(item).m_41786_().getString();
        }

        public String costLabel() {
            if (cost.isEmpty()) return "free";
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Integer> e : cost.entrySet()) {
                if (sb.length() > 0) sb.append(", ");
                // Entries appear in insertion order, e.g. wood 3 then minecraft:iron_ingot 2 reads
                // as "3 wood, 2 iron ingot".
                sb.append(e.getValue()).append(' ').append(CostKeys.label(e.getKey()));
            }
            return sb.toString();
        }
    }

    /** A directed edge from this faction to one other party: a starting stance and a
     *  bias kept within -1..1. */
    public static final class RelationDraft {
        public FactionStance initial = FactionStance.UNSET;
        public double bias = 0.0;
        private JsonObject original = null;

        static RelationDraft of(JsonObject o) {
            RelationDraft r = new RelationDraft();
            r.original = o;
            r.initial = FactionStance.parse(str(o, "initial"));
            try { if (o.has("bias")) r.bias = clamp(o.get("bias").getAsDouble()); }
            catch (Exception ignored) {}
            return r;
        }

        /** No stance set and no bias. */
        public boolean isEmpty() {
            return initial == FactionStance.UNSET && bias == 0.0;
        }

        JsonObject toJson() {
            // Null means not written: only an empty relation that was not loaded returns it. A
            // loaded one is always written, and bias is always written.
            if (isEmpty() && original == null) return null;
            JsonObject o = original != null ? original.deepCopy() : new JsonObject();
            if (initial == FactionStance.UNSET) o.remove("initial");
            else o.addProperty("initial", initial.name().toLowerCase(Locale.ROOT));
            o.addProperty("bias", bias);
            return o;
        }

        public void nudgeBias(double delta) {
            // Rounding to tenths before clamping stops drift: 0.9 + 0.3 sums to
            // 1.2000000000000002, rounds to 1.2, then clamps to 1.0.
            bias = clamp(Math.round((bias + delta) * 10.0) / 10.0);
        }

        private static double clamp(double v) {
            return Math.max(-1.0, Math.min(1.0, v));
        }
    }

    /** A banner pattern laid on top of the base, with its own colour. */
    public record BannerLayer(String pattern, String color) {}

    // --------------------------------------------------------------------------------
    // small helpers

    private static Item lookup(String id) {
        ResourceLocation rl = id == null ? null : ResourceLocation.m_135820_(id);
        // containsKey is checked first so that an id not in the registry yields null rather than
        // whatever getValue returns for it.
        if (rl != null && ForgeRegistries.ITEMS.containsKey(rl)) return ForgeRegistries.ITEMS.getValue(rl);
        return null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static String str(JsonObject o, String key) {
        // A value getAsString can't read, including an explicit JSON null, gives null instead of
        // throwing.
        try { return o != null && o.has(key) ? o.get(key).getAsString() : null; }
        catch (Exception e) { return null; }
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        try { return o != null && o.has(key) ? o.get(key).getAsInt() : fallback; }
        catch (Exception e) { return fallback; }
    }

    /** Filename-safe lowercase id made from a display name, at most 32 characters. */
    public static String idFromName(String name) {
        // e.g. "  Red Legion! 2 " becomes red_legion_2; accented letters count as separators, and
        // trimming happens before the 32-character cut.
        String s = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        s = s.replaceAll("^_+|_+$", "");
        return s.length() > 32 ? s.substring(0, 32) : s;
    }

    public String fullId() {
        return "vr_ingame:" + id;
    }
}

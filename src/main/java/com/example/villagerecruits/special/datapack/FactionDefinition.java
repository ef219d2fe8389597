/*
 * Turns one faction JSON object into a SpecialFactionType that the rest of the mod queries for
 * names, colours, relations, banner and gear. parse fills the fields once and rejects the file by
 * throwing IllegalArgumentException. Problems it can live without become warnings and the value is
 * dropped or clamped. Each of the six gear lists is sorted from the highest tier down, which lets
 * equip take the first affordable match as the best buy. Relations are kept under lower-case keys,
 * with a "*" entry as the fallback for any other party.
 */
package com.example.villagerecruits.special.datapack;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.special.FactionStance;
import com.example.villagerecruits.special.SpecialFactionType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A special faction read from {@code data/<ns>/vr_factions/<name>.json} (the file the in-game
 * faction editor writes). Its id is the file's resource id, e.g. {@code vr_ingame:<name>}.
 * Gear is bought per tier with a {@link GearCost}; an upgrade refunds the piece it replaces.
 */
public final class FactionDefinition implements SpecialFactionType {

    /** One piece of gear a slot offers. */
    private record Gear(String item, int tier, GearCost cost, String ammo) {}

    /** What it declares toward one party ("normal", "*" or a type id). */
    private record Relation(FactionStance initial, double bias) {}

    /**
     * The resource id as text, namespace and path joined by a colon.
     */
    private final String id;
    private final List<String> names = new ArrayList<>();
    private final List<String> requiresMods = new ArrayList<>();
    /**
     * Defaults to 1 when the file gives none; parse rejects anything below 1.
     */
    private int weight = 1;
    /**
     * Null when the file gives no colour or gives one that is not a chat colour.
     */
    private ChatFormatting teamColor;
    private Byte unitColor;
    /**
     * Null when the file sets no multiplier; when set, parse has already checked that it is above
     * 0.
     */
    private Double costMultiplier;
    private boolean freeAmmo = true;
    /** Banner base colour (null: the unit colour) and layers; {@code hasBanner} false = none. */
    private boolean hasBanner;
    private DyeColor bannerBase;
    /**
     * Each tag holds a Pattern string and a numeric dye Color, in file order.
     */
    private final ListTag bannerPatterns = new ListTag();
    /**
     * Keys are melee, ranged, head, chest, legs and feet. parse puts a list under every one of
     * these keys, possibly empty, each sorted from the highest tier down.
     */
    private final Map<String, List<Gear>> gear = new HashMap<>();
    /**
     * Keyed by lower-cased party id; "*" is the fallback entry.
     */
    private final Map<String, Relation> relations = new HashMap<>();

    private FactionDefinition(String id) { this.id = id; }

    /**
     * Reads a faction file. Throws {@link IllegalArgumentException} when it cannot be used;
     * things it can do without are skipped and described in {@code warnings}.
     */
    public static FactionDefinition parse(ResourceLocation id, JsonObject json, List<String> warnings) {
        FactionDefinition d = new FactionDefinition(id.toString());
        try {
            if (json.has("name_pool")) for (JsonElement e : json.getAsJsonArray("name_pool")) {
                // Blank names are skipped and the others are trimmed. A non-string entry throws
                // and is turned into the wrong-type error below.
                if (!e.getAsString().isBlank()) d.names.add(e.getAsString().trim());
            }
            if (d.names.isEmpty()) warnings.add("No names in name_pool: its villages keep their id as name.");
            if (json.has("weight")) d.weight = json.get("weight").getAsInt();
            if (d.weight < 1) throw new IllegalArgumentException("weight must be 1 or more");
            if (json.has("team_color")) {
                String s = json.get("team_color").getAsString();
                // When the lookup returns null, or a formatting code that is not a colour, the
                // colour is dropped with a warning instead of rejecting the file.
                d.teamColor = ChatFormatting.m_126657_(s);
                if (d.teamColor == null || !d.teamColor.m_126664_()) {
                    d.teamColor = null;
                    warnings.add("team_color '" + s + "' is not a chat colour; ignored.");
                }
            }
            if (json.has("unit_color")) {
                String s = json.get("unit_color").getAsString();
                // An unknown dye name only warns here. A bad banner colour, by contrast, rejects
                // the whole file through dye().
                DyeColor c = DyeColor.m_41057_(s, null);
                if (c == null) warnings.add("unit_color '" + s + "' is not a dye colour; ignored.");
                else d.unitColor = (byte) c.m_41060_();
            }
            if (json.has("cost_multiplier")) {
                d.costMultiplier = json.get("cost_multiplier").getAsDouble();
                if (d.costMultiplier <= 0) throw new IllegalArgumentException("cost_multiplier must be above 0");
            }
            if (json.has("free_ammo")) d.freeAmmo = json.get("free_ammo").getAsBoolean();
            // A missing mod is still recorded. isAvailable checks the list again on each call, so
            // a warning here does not remove the faction.
            if (json.has("requires_mods")) for (JsonElement e : json.getAsJsonArray("requires_mods")) {
                d.requiresMods.add(e.getAsString());
                if (!ModList.get().isLoaded(e.getAsString()))
                    warnings.add("Requires mod '" + e.getAsString() + "', which is not loaded: the faction is unavailable.");
            }
            if (json.has("banner")) {
                JsonObject b = json.getAsJsonObject("banner");
                // Even an empty banner object turns the banner on; its base then falls back to the
                // unit colour.
                d.hasBanner = true;
                if (b.has("base")) d.bannerBase = dye(b.get("base").getAsString());
                if (b.has("patterns")) for (JsonElement e : b.getAsJsonArray("patterns")) {
                    JsonObject p = e.getAsJsonObject();
                    CompoundTag t = new CompoundTag();
                    t.m_128359_("Pattern", p.get("pattern").getAsString());
                    // A pattern with no color gets dye id 0. The pattern name is stored as given,
                    // without any check.
                    t.m_128405_("Color", p.has("color") ? dye(p.get("color").getAsString()).m_41060_() : 0);
                    d.bannerPatterns.add(t);
                }
            }
            // A missing equipment or armor section counts as an empty object, so readGear still
            // records an empty list for each slot.
            JsonObject eq = json.has("equipment") ? json.getAsJsonObject("equipment") : new JsonObject();
            JsonObject armor = eq.has("armor") ? eq.getAsJsonObject("armor") : new JsonObject();
            d.readGear(eq, "melee", warnings);
            d.readGear(eq, "ranged", warnings);
            for (String slot : List.of("head", "chest", "legs", "feet")) d.readGear(armor, slot, warnings);
            if (json.has("relations")) for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("relations").entrySet()) {
                // Keys that differ only in case fall into one entry, and the one read last wins.
                String key = e.getKey().toLowerCase(Locale.ROOT);
                JsonObject r = e.getValue().getAsJsonObject();
                String s = r.has("initial") ? r.get("initial").getAsString() : "unset";
                if (FactionStance.parse(s) == FactionStance.UNSET && !s.equalsIgnoreCase("unset"))
                    warnings.add("relations." + key + ": stance '" + s + "' is not known; left unset.");
                double bias = r.has("bias") ? r.get("bias").getAsDouble() : 0.0;
                // For example, a bias of 1.5 warns and is stored as 1.0; -3 becomes -1.0.
                if (Math.abs(bias) > 1) warnings.add("relations." + key + ": bias " + bias + " is kept within -1..1.");
                d.relations.put(key, new Relation(FactionStance.parse(s), Math.max(-1.0, Math.min(1.0, bias))));
            }
        } catch (RuntimeException e) {
            // The checks above throw IllegalArgumentException and go out unchanged.
            // NumberFormatException extends IllegalArgumentException, so it is excluded here on
            // purpose, and a value like "weight": "abc" is reported as a wrong type like every
            // other JSON kind mismatch.
            if (e instanceof IllegalArgumentException && !(e instanceof NumberFormatException)) throw e;
            throw new IllegalArgumentException("a value has the wrong type (" + e.getMessage() + ")"); // wrong JSON kind
        }
        return d;
    }

    private static DyeColor dye(String name) {
        DyeColor c = DyeColor.m_41057_(name, null);
        if (c == null) throw new IllegalArgumentException("banner colour '" + name + "' is not a dye colour");
        return c;
    }

    private void readGear(JsonObject parent, String slot, List<String> warnings) {
        List<Gear> list = new ArrayList<>();
        // An entry needs an item and a tier from 1 to 3 (default 1), and no cost may be negative.
        // Breaking any of these rejects the whole file.
        if (parent.has(slot)) for (JsonElement e : parent.getAsJsonArray(slot)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("item")) throw new IllegalArgumentException(slot + ": a gear entry has no item");
            String item = o.get("item").getAsString();
            int tier = o.has("tier") ? o.get("tier").getAsInt() : 1;
            if (tier < 1 || tier > 3) throw new IllegalArgumentException(slot + ": tier of " + item + " must be 1-3");
            Map<String, Integer> raw = new LinkedHashMap<>();
            if (o.has("cost")) for (Map.Entry<String, JsonElement> c : o.getAsJsonObject("cost").entrySet()) {
                if (c.getValue().getAsInt() < 0) throw new IllegalArgumentException(slot + ": cost of " + item + " is negative");
                raw.put(c.getKey(), c.getValue().getAsInt());
            }
            GearCost cost = GearCost.of(raw);
            for (String k : cost.unknownCounters()) warnings.add(slot + ": cost key '" + k + "' is not produced by any village.");
            String ammo = o.has("ammo") ? o.get("ammo").getAsString() : null;
            for (String i : new String[] {item, ammo}) {
                // An unknown item or ammo id only warns, and the entry is still added. equip
                // passes over it because item() returns null while the item is absent.
                if (i != null && item(i) == null) warnings.add(slot + ": item '" + i + "' does not exist (missing mod?); skipped.");
            }
            list.add(new Gear(item, tier, cost, ammo));
        }
        // The sort is stable, so entries with the same tier keep their file order.
        list.sort(Comparator.comparingInt(Gear::tier).reversed());
        gear.put(slot, list);
    }

    private static Item item(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // Null for an id that does not parse or is not a registered item.
        return rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
    }

    /** The best entry of {@code list} for this item (the highest tier), or null. */
    private static Gear owned(List<Gear> list, Item held) {
        // Because the list is sorted from the highest tier down, the first entry with the held
        // item is the highest tier that item appears under. An empty hand gives null.
        for (Gear g : list) if (held != null && item(g.item()) == held) return g;
        return null;
    }

    /** Buys the best affordable entry up to {@code tier} above what the slot holds; refunds the old one. */
    private boolean equip(ServerLevel level, VillageFaction faction, AbstractRecruitEntity recruit, EquipmentSlot slot,
                          List<Gear> list, int tier, StringBuilder log) {
        // Each entry is skipped when it is above the tier cap or not above the tier already held.
        // For example, with tiers 3, 2, 1 in the list, a tier-1 piece held and a cap of 2, only
        // tier 2 is tried.
        Gear current = owned(list, recruit.m_6844_(slot).m_41720_());
        for (Gear g : list) {
            if (g.tier() > tier || (current != null && g.tier() <= current.tier())) continue;
            Item item = item(g.item());
            if (item == null || !g.cost().canAfford(faction)) continue;
            g.cost().spend(level, faction);
            // The old piece is refunded only after the new one has been paid for, so a failed
            // purchase never refunds anything.
            if (current != null) current.cost().refund(level, faction);
            recruit.m_8061_(slot, new ItemStack(item));
            log.append("  + ").append(id).append(' ').append(slot.m_20751_()).append(" -> ").append(g.item())
                    .append(" (").append(g.cost().isEmpty() ? "free" : g.cost().toString()).append(")\n");
            return true;
        }
        // True also when nothing was bought but the slot already holds this faction's gear. False
        // only when the slot holds none of it and nothing could be bought.
        return current != null; // already wearing this faction's gear
    }

    @Override public String id() { return id; }

    /**
     * Checked on every call, against the mods loaded right now.
     */
    @Override public boolean isAvailable() { return requiresMods.stream().allMatch(ModList.get()::isLoaded); }

    @Override public List<String> nameCandidates() { return names; }

    @Override public int weight() { return weight; }

    @Override public ChatFormatting teamColor() { return teamColor; }

    @Override public Byte unitColor() { return unitColor; }

    @Override public Double costMultiplier() { return costMultiplier; }

    /** The party's own entry, else the {@code *} entry, else null. */
    private Relation relation(String otherTypeId) {
        Relation r = relations.get(otherTypeId.toLowerCase(Locale.ROOT));
        return r != null ? r : relations.get("*");
    }

    @Override public FactionStance stanceToward(String otherTypeId) {
        Relation r = relation(otherTypeId);
        // UNSET and 0.0 (below) are the answers when the party has neither its own entry nor a "*"
        // entry.
        return r == null ? FactionStance.UNSET : r.initial();
    }

    @Override public double biasToward(String otherTypeId) {
        Relation r = relation(otherTypeId);
        return r == null ? 0.0 : r.bias();
    }

    /** The banner as a saved banner item stack; the base falls back to the unit colour. */
    @Override public CompoundTag banner(ServerLevel level, byte unitColor) {
        if (!hasBanner) return null;
        // The fallback base is the dye whose numeric id equals unitColor. The item id is then
        // built from the dye's name followed by _banner.
        DyeColor base = bannerBase != null ? bannerBase : DyeColor.m_41053_(unitColor);
        ItemStack stack = new ItemStack(item("minecraft:" + base.m_41065_() + "_banner"));
        stack.m_41698_("BlockEntityTag").m_128365_("Patterns", bannerPatterns.m_6426_());
        // Null when the faction has no banner; otherwise the stack saved as a tag, with the
        // pattern list under BlockEntityTag.
        return stack.m_41739_(new CompoundTag());
    }

    @Override public boolean equipMeleeWeapon(ServerLevel level, VillageFaction faction, AbstractRecruitEntity recruit, int tier, StringBuilder log) {
        // Melee and ranged both go into the main hand; only the list they are chosen from differs.
        return equip(level, faction, recruit, EquipmentSlot.MAINHAND, gear.get("melee"), tier, log);
    }

    @Override public boolean equipRangedWeapon(ServerLevel level, VillageFaction faction, AbstractRecruitEntity recruit, int tier, StringBuilder log) {
        return equip(level, faction, recruit, EquipmentSlot.MAINHAND, gear.get("ranged"), tier, log);
    }

    @Override public boolean equipArmorPiece(ServerLevel level, VillageFaction faction, AbstractRecruitEntity recruit, EquipmentSlot slot, int tier, StringBuilder log) {
        // Any slot other than the four armour slots maps to an empty key that has no list, so the
        // result is false.
        List<Gear> list = gear.get(switch (slot) { case HEAD -> "head"; case CHEST -> "chest"; case LEGS -> "legs"; case FEET -> "feet"; default -> ""; });
        return list != null && equip(level, faction, recruit, slot, list, tier, log);
    }

    /** With free ammo, fills inventory slots 6-8 with the held ranged weapon's ammo. */
    @Override public void refillAmmo(AbstractRecruitEntity recruit) {
        Gear g = owned(gear.get("ranged"), recruit.m_21205_().m_41720_());
        // Nothing is filled when free ammo is off, when the held item is not one of the ranged
        // entries, or when its ammo is unset or not registered.
        Item ammo = !freeAmmo || g == null || g.ammo() == null ? null : item(g.ammo());
        if (ammo == null) return;
        SimpleContainer inv = recruit.getInventory();
        // Slots 6 to 8 are checked against the container size. Only an empty slot, or one already
        // holding the ammo, is set to a full stack; any other item stays where it is.
        for (int slot = 6; slot < 9 && slot < inv.m_6643_(); slot++) {
            ItemStack cur = inv.m_8020_(slot);
            if (cur.m_41619_() || cur.m_41720_() == ammo) inv.m_6836_(slot, new ItemStack(ammo, ammo.m_41459_()));
        }
    }
}

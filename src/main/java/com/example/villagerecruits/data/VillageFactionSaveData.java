/*
 * Persists the set of generated chunk strings held on this instance, plus every VillageFaction
 * that VillageFactionManager.getFactions returns, as one compound per faction in the "Factions"
 * list. m_7176_ writes scalars directly, splits positions into separate X/Y/Z ints, and writes
 * maps as lists of K/V compounds. The per-center physical ledgers are flattened into one row per
 * center and key, with the center's long under "C". load goes the other way: it fetches or creates
 * each faction by "ID" and fills its fields in place. Unlike the other save classes, it never
 * clears the manager, so fields and map entries missing from the tag keep their existing values.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class VillageFactionSaveData extends SavedData {

    private static final String DATA_NAME = "villagerecruits_factions";
    /**
     * Unlike the faction data, which lives in VillageFactionManager, this set lives on the
     * instance; it round-trips as the "GeneratedChunks" list of strings.
     */
    public final Set<String> generatedChunks = new HashSet<>();

    public static VillageFactionSaveData get(ServerLevel level) {
        // load serves as the loader and the no-arg constructor as the fresh-instance supplier,
        // both under DATA_NAME.
        return level.m_8895_()
                .m_164861_(VillageFactionSaveData::load, VillageFactionSaveData::new, DATA_NAME);
    }

    public static VillageFactionSaveData load(CompoundTag tag) {
        VillageFactionSaveData data = new VillageFactionSaveData();
        ListTag chunkList = tag.m_128437_("GeneratedChunks", Tag.TAG_STRING);
        for (int i = 0; i < chunkList.size(); i++) data.generatedChunks.add(chunkList.m_128778_(i));
        ListTag list = tag.m_128437_("Factions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag fTag = list.m_128728_(i);
            String id = fTag.m_128461_("ID");
            // getOrCreate returns an existing faction when the id is already known. The puts and
            // adds below then extend its collections rather than replace them, and two rows with
            // the same "ID" merge into one faction.
            VillageFaction faction = VillageFactionManager.getOrCreate(id);
            // Center and root bed are assigned only when their X entry passes the check; Y and Z
            // are read without their own check. Without the X entry, the field keeps its current
            // value.
            if (fTag.m_128441_("CenterX")) faction.center = new BlockPos(fTag.m_128451_("CenterX"), fTag.m_128451_("CenterY"), fTag.m_128451_("CenterZ"));
            if (fTag.m_128441_("RootBedX")) faction.rootBed = new BlockPos(fTag.m_128451_("RootBedX"), fTag.m_128451_("RootBedY"), fTag.m_128451_("RootBedZ"));
            // These three point totals are read with no guard, matching m_7176_, which always
            // writes them.
            faction.economyPoints = fTag.m_128451_("Economy");
            faction.expansionPoints = fTag.m_128451_("ExpansionEconomy");
            faction.constructionPoints = fTag.m_128451_("ConstructionEconomy");
            if (fTag.m_128441_("Materials")) {
                ListTag matList = fTag.m_128437_("Materials", Tag.TAG_COMPOUND);
                for (int m = 0; m < matList.size(); m++) {
                    CompoundTag mt = matList.m_128728_(m);
                    // Names that ResourceFamily.parse returns null for are skipped instead of
                    // stored, so one bad row does not stop the rest from loading.
                    ResourceFamily fam = ResourceFamily.parse(mt.m_128461_("K"));
                    if (fam != null) faction.materials.put(fam, mt.m_128451_("V"));
                }
            }
            if (fTag.m_128441_("Ores")) {
                ListTag oreList = fTag.m_128437_("Ores", Tag.TAG_COMPOUND);
                for (int m = 0; m < oreList.size(); m++) {
                    CompoundTag ot = oreList.m_128728_(m);
                    // Ore names are free strings and are stored without validation, unlike the
                    // resource family keys above.
                    faction.oreCounts.put(ot.m_128461_("K"), ot.m_128451_("V"));
                }
            }
            // Pending materials and debt use the same K/V row format as "Materials", read through
            // the shared helper.
            readFamilyMap(fTag, "PendingMaterials", faction.pendingMaterials);
            readFamilyMap(fTag, "MaterialDebt", faction.materialDebt);
            if (fTag.m_128441_("PhysMaterials")) {
                ListTag physList = fTag.m_128437_("PhysMaterials", Tag.TAG_COMPOUND);
                for (int m = 0; m < physList.size(); m++) {
                    CompoundTag mt = physList.m_128728_(m);
                    ResourceFamily fam = ResourceFamily.parse(mt.m_128461_("K"));
                    // Rows sharing a "C" value are grouped into one EnumMap per center, created on
                    // first sight. For example, rows (C=5, K=A, V=3) and (C=5, K=B, V=2) give
                    // center 5 a map with two entries.
                    if (fam != null) faction.physicalByCenter
                            .computeIfAbsent(mt.m_128454_("C"), k -> new EnumMap<>(ResourceFamily.class))
                            .put(fam, mt.m_128451_("V"));
                }
            }
            readStringMap(fTag, "PendingOreCounts", faction.pendingOreCounts);
            readStringMap(fTag, "OreDebt", faction.oreDebt);
            if (fTag.m_128441_("PhysOreCounts")) {
                ListTag physOreList = fTag.m_128437_("PhysOreCounts", Tag.TAG_COMPOUND);
                for (int m = 0; m < physOreList.size(); m++) {
                    CompoundTag mt = physOreList.m_128728_(m);
                    // Same grouping as the physical materials, but keyed by raw ore strings and
                    // using a HashMap per center.
                    faction.physicalOreByCenter
                            .computeIfAbsent(mt.m_128454_("C"), k -> new HashMap<>())
                            .put(mt.m_128461_("K"), mt.m_128451_("V"));
                }
            }
            // These two are read with no guard; m_7176_ always writes both.
            faction.centerLocked = fTag.m_128471_("CenterLocked");
            faction.workers = fTag.m_128451_("Workers");
            // Without the entry, the faction's current cap is kept. m_7176_ always writes it, so
            // the guard matters only for tags lacking it.
            if (fTag.m_128441_("CurrentPopulationCap")) faction.currentPopulationCap = fTag.m_128451_("CurrentPopulationCap");

            // The four center ledgers that follow share one row shape, a long center key "K" and
            // an int "V", and each is put into its own map.
            if (fTag.m_128441_("CenterCaps")) {
                ListTag capsList = fTag.m_128437_("CenterCaps", Tag.TAG_COMPOUND);
                for (int c = 0; c < capsList.size(); c++) {
                    CompoundTag ct = capsList.m_128728_(c);
                    faction.centerPopulationCaps.put(ct.m_128454_("K"), ct.m_128451_("V"));
                }
            }
            if (fTag.m_128441_("CenterVillagers")) {
                ListTag popList = fTag.m_128437_("CenterVillagers", Tag.TAG_COMPOUND);
                for (int c = 0; c < popList.size(); c++) {
                    CompoundTag ct = popList.m_128728_(c);
                    faction.centerVillagerLedger.put(ct.m_128454_("K"), ct.m_128451_("V"));
                }
            }
            if (fTag.m_128441_("CenterPendingRecruits")) {
                ListTag prList = fTag.m_128437_("CenterPendingRecruits", Tag.TAG_COMPOUND);
                for (int c = 0; c < prList.size(); c++) {
                    CompoundTag ct = prList.m_128728_(c);
                    faction.centerPendingRecruits.put(ct.m_128454_("K"), ct.m_128451_("V"));
                }
            }
            if (fTag.m_128441_("CenterBeds")) {
                ListTag bedList = fTag.m_128437_("CenterBeds", Tag.TAG_COMPOUND);
                for (int c = 0; c < bedList.size(); c++) {
                    CompoundTag ct = bedList.m_128728_(c);
                    faction.centerBedLedger.put(ct.m_128454_("K"), ct.m_128451_("V"));
                }
            }

            // The special type and name are restored only when present; m_7176_ omits them when
            // null, so they stay unset after a round trip.
            if (fTag.m_128441_("SpecialType")) faction.specialType = fTag.m_128461_("SpecialType");
            if (fTag.m_128441_("SpecialName")) faction.specialName = fTag.m_128461_("SpecialName");
            // Guarded even though m_7176_ always writes it, so a tag without the entry leaves the
            // faction's current flag alone.
            if (fTag.m_128441_("RoadsGenerated")) faction.roadsGenerated = fTag.m_128471_("RoadsGenerated");
            if (fTag.m_128441_("ArmyUUID")) faction.armyGroupUUID = fTag.m_128342_("ArmyUUID");
            if (fTag.m_128441_("FakePlayerUUID")) faction.fakePlayerUUID = fTag.m_128342_("FakePlayerUUID");
            ListTag recruitsList = fTag.m_128437_("Recruits", Tag.TAG_STRING);
            // Recruits are stored as UUID strings; a malformed string makes UUID.fromString throw
            // an exception, which ends the whole load.
            for (int r = 0; r < recruitsList.size(); r++) faction.recruits.add(UUID.fromString(recruitsList.m_128778_(r)));
            if (fTag.m_128441_("AdditionalCenters")) {
                ListTag centersList = fTag.m_128437_("AdditionalCenters", Tag.TAG_COMPOUND);
                for (int c = 0; c < centersList.size(); c++) {
                    CompoundTag ct = centersList.m_128728_(c);
                    BlockPos pos = new BlockPos(ct.m_128451_("X"), ct.m_128451_("Y"), ct.m_128451_("Z"));
                    // Positions are appended to whatever additionalCenters already holds for this
                    // faction.
                    faction.additionalCenters.add(pos);
                }
            }
        }
        return data;
    }

    /**
     * Leaves out untouched when the key is absent; rows whose "K" does not parse to a
     * ResourceFamily are skipped.
     */
    private static void readFamilyMap(CompoundTag fTag, String key, EnumMap<ResourceFamily, Integer> out) {
        if (!fTag.m_128441_(key)) return;
        ListTag list = fTag.m_128437_(key, Tag.TAG_COMPOUND);
        for (int m = 0; m < list.size(); m++) {
            CompoundTag mt = list.m_128728_(m);
            ResourceFamily fam = ResourceFamily.parse(mt.m_128461_("K"));
            if (fam != null) out.put(fam, mt.m_128451_("V"));
        }
    }

    /**
     * Keys are written with name() so that ResourceFamily.parse can read them back. The list is
     * written even when empty, so load's presence check passes and simply reads zero rows.
     */
    private static void writeFamilyMap(CompoundTag fTag, String key, EnumMap<ResourceFamily, Integer> map) {
        ListTag list = new ListTag();
        for (Map.Entry<ResourceFamily, Integer> e : map.entrySet()) {
            CompoundTag mt = new CompoundTag();
            mt.m_128359_("K", e.getKey().name());
            mt.m_128405_("V", e.getValue());
            list.add(mt);
        }
        fTag.m_128365_(key, list);
    }

    /**
     * Unlike readFamilyMap, every row is put as is, with no validation of the string key.
     */
    private static void readStringMap(CompoundTag fTag, String key, Map<String, Integer> out) {
        if (!fTag.m_128441_(key)) return;
        ListTag list = fTag.m_128437_(key, Tag.TAG_COMPOUND);
        for (int m = 0; m < list.size(); m++) {
            CompoundTag mt = list.m_128728_(m);
            out.put(mt.m_128461_("K"), mt.m_128451_("V"));
        }
    }

    /**
     * Writes string-keyed counts in the same K/V row shape that readStringMap expects.
     */
    private static void writeStringMap(CompoundTag fTag, String key, Map<String, Integer> map) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            CompoundTag mt = new CompoundTag();
            mt.m_128359_("K", e.getKey());
            mt.m_128405_("V", e.getValue());
            list.add(mt);
        }
        fTag.m_128365_(key, list);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag chunkList = new ListTag();
        for (String s : generatedChunks) chunkList.add(StringTag.m_129297_(s));
        tag.m_128365_("GeneratedChunks", chunkList);
        ListTag list = new ListTag();
        // Rows follow the iteration order of the manager's map; load depends on order only when
        // ids repeat.
        for (Map.Entry<String, VillageFaction> entry : VillageFactionManager.getFactions().entrySet()) {
            VillageFaction f = entry.getValue();
            CompoundTag fTag = new CompoundTag();
            fTag.m_128359_("ID", f.id);
            // Each position's coordinates are written only when it is non-null, which is what
            // load's X-entry check relies on to leave the field unset.
            if (f.center != null) { fTag.m_128405_("CenterX", f.center.m_123341_()); fTag.m_128405_("CenterY", f.center.m_123342_()); fTag.m_128405_("CenterZ", f.center.m_123343_()); }
            if (f.rootBed != null) { fTag.m_128405_("RootBedX", f.rootBed.m_123341_()); fTag.m_128405_("RootBedY", f.rootBed.m_123342_()); fTag.m_128405_("RootBedZ", f.rootBed.m_123343_()); }
            fTag.m_128405_("Economy", f.economyPoints);
            fTag.m_128405_("ExpansionEconomy", f.expansionPoints);
            fTag.m_128405_("ConstructionEconomy", f.constructionPoints);

            // Materials by resource family
            ListTag matList = new ListTag();
            // Written inline, but in the same K/V format as writeFamilyMap, so either path can
            // read it.
            for (Map.Entry<ResourceFamily, Integer> e : f.materials.entrySet()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128359_("K", e.getKey().name());
                mt.m_128405_("V", e.getValue());
                matList.add(mt);
            }
            fTag.m_128365_("Materials", matList);

            // Ore counts
            ListTag oreList = new ListTag();
            for (Map.Entry<String, Integer> e : f.oreCounts.entrySet()) {
                CompoundTag ot = new CompoundTag();
                ot.m_128359_("K", e.getKey());
                ot.m_128405_("V", e.getValue());
                oreList.add(ot);
            }
            fTag.m_128365_("Ores", oreList);

            // Family ledgers
            writeFamilyMap(fTag, "PendingMaterials", f.pendingMaterials);
            writeFamilyMap(fTag, "MaterialDebt", f.materialDebt);
            ListTag physList = new ListTag();
            // Each center's map is flattened into one row per family, carrying the center long in
            // "C". A center whose inner map is empty writes no rows and so is absent after load.
            for (Map.Entry<Long, EnumMap<ResourceFamily, Integer>> pc : f.physicalByCenter.entrySet()) {
                for (Map.Entry<ResourceFamily, Integer> e : pc.getValue().entrySet()) {
                    CompoundTag mt = new CompoundTag();
                    mt.m_128356_("C", pc.getKey());
                    mt.m_128359_("K", e.getKey().name());
                    mt.m_128405_("V", e.getValue());
                    physList.add(mt);
                }
            }
            fTag.m_128365_("PhysMaterials", physList);
            writeStringMap(fTag, "PendingOreCounts", f.pendingOreCounts);
            writeStringMap(fTag, "OreDebt", f.oreDebt);
            ListTag physOreList = new ListTag();
            // Same flattening as the physical materials; empty inner maps are lost in the same
            // way.
            for (Map.Entry<Long, Map<String, Integer>> pc : f.physicalOreByCenter.entrySet()) {
                for (Map.Entry<String, Integer> e : pc.getValue().entrySet()) {
                    CompoundTag mt = new CompoundTag();
                    mt.m_128356_("C", pc.getKey());
                    mt.m_128359_("K", e.getKey());
                    mt.m_128405_("V", e.getValue());
                    physOreList.add(mt);
                }
            }
            fTag.m_128365_("PhysOreCounts", physOreList);

            // These three are written unconditionally, so load's guard on "CurrentPopulationCap"
            // finds the entry in any tag made here.
            fTag.m_128379_("CenterLocked", f.centerLocked);
            fTag.m_128405_("Workers", f.workers);
            fTag.m_128405_("CurrentPopulationCap", f.currentPopulationCap);
            if (f.specialType != null) fTag.m_128359_("SpecialType", f.specialType);
            if (f.specialName != null) fTag.m_128359_("SpecialName", f.specialName);

            ListTag capsList = new ListTag();
            // Each center-keyed ledger writes its center long as "K", matching the row shape that
            // load reads for the four center maps.
            for (Map.Entry<Long, Integer> e : f.centerPopulationCaps.entrySet()) {
                CompoundTag ct = new CompoundTag();
                ct.m_128356_("K", e.getKey());
                ct.m_128405_("V", e.getValue());
                capsList.add(ct);
            }
            fTag.m_128365_("CenterCaps", capsList);

            ListTag popList = new ListTag();
            for (Map.Entry<Long, Integer> e : f.centerVillagerLedger.entrySet()) {
                CompoundTag ct = new CompoundTag();
                ct.m_128356_("K", e.getKey());
                ct.m_128405_("V", e.getValue());
                popList.add(ct);
            }
            fTag.m_128365_("CenterVillagers", popList);

            ListTag prList = new ListTag();
            for (Map.Entry<Long, Integer> e : f.centerPendingRecruits.entrySet()) {
                CompoundTag ct = new CompoundTag();
                ct.m_128356_("K", e.getKey());
                ct.m_128405_("V", e.getValue());
                prList.add(ct);
            }
            fTag.m_128365_("CenterPendingRecruits", prList);

            ListTag bedList = new ListTag();
            for (Map.Entry<Long, Integer> e : f.centerBedLedger.entrySet()) {
                CompoundTag ct = new CompoundTag();
                ct.m_128356_("K", e.getKey());
                ct.m_128405_("V", e.getValue());
                bedList.add(ct);
            }
            fTag.m_128365_("CenterBeds", bedList);

            fTag.m_128379_("RoadsGenerated", f.roadsGenerated);
            // The UUIDs are omitted when null, and load leaves them unset in that case.
            if (f.armyGroupUUID != null) fTag.m_128362_("ArmyUUID", f.armyGroupUUID);
            if (f.fakePlayerUUID != null) fTag.m_128362_("FakePlayerUUID", f.fakePlayerUUID);

            ListTag recruitsList = new ListTag();
            // Recruits are written as strings rather than UUID entries and are parsed back with
            // UUID.fromString in load.
            for (UUID uuid : f.recruits) recruitsList.add(StringTag.m_129297_(uuid.toString()));
            fTag.m_128365_("Recruits", recruitsList);

            ListTag centersList = new ListTag();
            // Additional centers are written as X/Y/Z compounds in collection order and appended
            // back in the same order.
            for (BlockPos pos : f.additionalCenters) {
                CompoundTag ct = new CompoundTag();
                ct.m_128405_("X", pos.m_123341_()); ct.m_128405_("Y", pos.m_123342_()); ct.m_128405_("Z", pos.m_123343_());
                centersList.add(ct);
            }
            fTag.m_128365_("AdditionalCenters", centersList);

            list.add(fTag);
        }
        tag.m_128365_("Factions", list);
        return tag;
    }
}

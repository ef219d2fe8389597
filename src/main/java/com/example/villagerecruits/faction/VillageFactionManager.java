package com.example.villagerecruits.faction;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.special.FactionRelations;
import com.example.villagerecruits.special.SpecialFactionColony;
import com.example.villagerecruits.special.SpecialFactionManager;
import com.example.villagerecruits.special.SpecialFactionType;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsFaction;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The registry of village factions. Natural villages (villagers with their beds around a
 * meeting point) that no faction owns yet become AI factions here, a few at a time; every
 * other system looks factions and their centres up through this class.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageFactionManager {

    /** Owner of every village-owned recruit and worker, and caretaker leader of orphaned factions. */
    public static final UUID FAKE_OWNER = UUID.nameUUIDFromBytes("village_recruits:village_owner".getBytes(StandardCharsets.UTF_8));
    /**
     * Guards FACTIONS and each faction's recruits set. Other classes synchronize on it too (for
     * example VillageNPCGroupManager.join and onLivingDeath). Java monitors are reentrant, so a
     * holder may call getFaction or getAllFactions.
     */
    public static final Object FACTION_LOCK = new Object();

    /** Ticks between two searches for new villages. */
    public static final int SCAN_INTERVAL = 200;
    /** How far from a meeting point the village's beds and villagers are looked for. */
    public static final int VILLAGE_RADIUS = 48;
    /** A position farther than this from every centre has no faction nearby. */
    public static final int NEAREST_MAX_DISTANCE = 256;

    /**
     * Insertion order is creation order, which decides ties in nearest.
     */
    private static final Map<String, VillageFaction> FACTIONS = new LinkedHashMap<>();
    /**
     * Ids between minting and the end of createVillageFaction, while the faction may have no
     * centre yet. cleanupEmptyFactions skips these, so it cannot drop a faction that is half
     * built. The set is concurrent because isInCreation reads it without the lock.
     */
    private static final Set<String> IN_CREATION = ConcurrentHashMap.newKeySet();

    private VillageFactionManager() {}

    // ── Registry ────────────────────────────────────────────────────────────

    public static Collection<VillageFaction> getAllFactions() {
        synchronized (FACTION_LOCK) {
            // A copy, so callers can iterate without holding the lock.
            return new ArrayList<>(FACTIONS.values());
        }
    }

    /** The live map, by faction id. */
    public static Map<String, VillageFaction> getFactions() {
        // Not a copy. Iterating or changing it should happen under FACTION_LOCK.
        return FACTIONS;
    }

    public static VillageFaction getFaction(String id) {
        if (id == null) return null;
        synchronized (FACTION_LOCK) {
            return FACTIONS.get(id);
        }
    }

    public static VillageFaction getOrCreate(String id) {
        synchronized (FACTION_LOCK) {
            return FACTIONS.computeIfAbsent(id, VillageFaction::new);
        }
    }

    /** Forgets the factions of the world that was left; the next world reads its own back from its save. */
    public static void reset() {
        synchronized (FACTION_LOCK) {
            FACTIONS.clear();
        }
    }

    public static boolean isInCreation(String id) {
        return IN_CREATION.contains(id);
    }

    /** Only the AI villages grow their own town. */
    public static boolean autoBuildsCity(VillageFaction faction) {
        // Rebel bands ("village_rebel_…") match the prefix too.
        return faction != null && faction.id.startsWith("village_");
    }

    // ── Centres ─────────────────────────────────────────────────────────────

    /** Capital (possibly null) followed by the conquered centres. */
    public static List<BlockPos> getAllCentersOfFaction(VillageFaction faction) {
        List<BlockPos> out = new ArrayList<>();
        if (faction == null) return out;
        // The capital may be null and is kept in the list; callers skip null entries.
        out.add(faction.center);
        out.addAll(faction.additionalCenters);
        return out;
    }

    public static BlockPos getNearestCenterOfFaction(ServerLevel level, VillageFaction faction, BlockPos pos) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos c : getAllCentersOfFaction(faction)) {
            if (c == null) continue;
            double d = c.m_123331_(pos);
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best;
    }

    /** The faction owning the claim at {@code pos}, else the one with the nearest centre within reach. */
    public static VillageFaction getNearestFaction(ServerLevel level, BlockPos pos) {
        VillageFaction owner = getFaction(VillageClaimIntegration.getFactionIdAt(level, pos));
        if (owner != null) return owner;
        return nearest(level, pos, false);
    }

    /** The nearest AI village (not a rebel band) that can send an army. */
    public static VillageFaction getNearestValidAttackerFaction(ServerLevel level, BlockPos pos) {
        return nearest(level, pos, true);
    }

    private static VillageFaction nearest(ServerLevel level, BlockPos pos, boolean attackersOnly) {
        VillageFaction best = null;
        // Squared distance: 256 * 256 = 65536.
        double bestDist = NEAREST_MAX_DISTANCE * NEAREST_MAX_DISTANCE;
        for (VillageFaction f : getAllFactions()) {
            // Only "village_" ids count, and "village_rebel_" bands are excluded.
            if (attackersOnly && (!f.id.startsWith("village_") || f.id.startsWith("village_rebel_"))) continue;
            BlockPos c = getNearestCenterOfFaction(level, f, pos);
            if (c == null) continue;
            double d = c.m_123331_(pos);
            // With <= a centre at exactly 256 blocks still counts, and on equal distance the later
            // faction in creation order wins.
            if (d <= bestDist) {
                bestDist = d;
                best = f;
            }
        }
        return best;
    }

    // ── Players and recruits ────────────────────────────────────────────────

    /** The faction of the player's team. */
    public static VillageFaction getFactionForPlayer(ServerPlayer player) {
        Team team = player == null ? null : player.m_5647_();
        return team == null ? null : getFaction(team.m_5758_());
    }

    /** Faction id of a recruit: the village it joined, else its team when that is a faction. */
    public static String getFactionOfRecruit(ServerLevel level, AbstractRecruitEntity recruit) {
        String fid = recruit.getPersistentData().m_128461_("VillageFactionID");
        if (!fid.isEmpty() && getFaction(fid) != null) return fid;
        Team team = recruit.m_5647_();
        return team != null && getFaction(team.m_5758_()) != null ? team.m_5758_() : null;
    }

    /** Name of the (fake) owner that leads an AI faction. */
    public static String getVillageOwnerName(String factionId) {
        // Example: "village_120_-45" gives "Elder of 120_-45"; any other id is used whole.
        String name = factionId.startsWith("village_") ? factionId.substring("village_".length()) : factionId;
        return "Elder of " + name;
    }

    // ── Creation and removal ────────────────────────────────────────────────

    /**
     * A new AI faction: its record, the Recruits faction led by {@link #FAKE_OWNER} and the
     * scoreboard team of the same name, coloured differently from {@code avoidRgb}. Null when
     * the id is taken.
     */
    public static VillageFaction mintAiFaction(ServerLevel level, String id, String ownerName, Integer avoidRgb) {
        synchronized (FACTION_LOCK) {
            // The id must be free in both this registry and the Recruits faction manager.
            if (FACTIONS.containsKey(id) || FactionEvents.recruitsFactionManager.getFactionByStringID(id) != null) return null;
            VillageFaction faction = getOrCreate(id);
            faction.fakePlayerUUID = FAKE_OWNER;

            List<ChatFormatting> colors = new ArrayList<>();
            for (ChatFormatting c : ChatFormatting.values()) {
                // Only real colours other than black, and not the one equal to avoidRgb. With a
                // null avoidRgb no colour is excluded.
                if (c.m_126664_() && c != ChatFormatting.BLACK && !c.m_126665_().equals(avoidRgb)) colors.add(c);
            }
            ChatFormatting color = colors.get(level.f_46441_.m_188503_(colors.size()));

            RecruitsFaction rf = new RecruitsFaction(id, id, FAKE_OWNER, ownerName);
            rf.setTeamColor(color.m_126665_());
            rf.setUnitColor((byte) (switch (color) { // a dye id: the dye nearest the team colour
                case DARK_BLUE, BLUE -> DyeColor.BLUE; case DARK_GREEN, GREEN -> DyeColor.GREEN; case DARK_AQUA -> DyeColor.CYAN;
                case AQUA -> DyeColor.LIGHT_BLUE; case DARK_RED, RED -> DyeColor.RED; case DARK_PURPLE -> DyeColor.PURPLE;
                case LIGHT_PURPLE -> DyeColor.MAGENTA; case GOLD -> DyeColor.ORANGE; case YELLOW -> DyeColor.YELLOW;
                case GRAY -> DyeColor.LIGHT_GRAY; case DARK_GRAY -> DyeColor.GRAY; default -> DyeColor.WHITE;
            }).m_41060_());
            FactionEvents.recruitsFactionManager.addFaction(rf);
            FactionEvents.recruitsFactionManager.save(level);

            Scoreboard scoreboard = level.m_6188_();
            // An existing scoreboard team of that name is reused, not recreated.
            PlayerTeam team = scoreboard.m_83489_(id);
            if (team == null) team = scoreboard.m_83492_(id);
            team.m_83353_(Component.m_237113_(id));
            team.m_83351_(color);
            VillageFactionSaveData.get(level).m_77762_();
            return faction;
        }
    }

    /** Drops AI factions left without any centre or claim (after a split). */
    public static void cleanupEmptyFactions(ServerLevel level) {
        synchronized (FACTION_LOCK) {
            for (VillageFaction f : new ArrayList<>(FACTIONS.values())) {
                // Only AI factions are removed, and never one still in creation.
                if (!f.id.startsWith("village_") || isInCreation(f.id)) continue;
                // A faction is kept while it has a capital, any conquered centre or any claim.
                if (f.center != null || !f.additionalCenters.isEmpty() || VillageClaimIntegration.hasClaim(level, f.id)) continue;
                FACTIONS.remove(f.id);
                FactionEvents.recruitsFactionManager.removeFaction(f.id);
                FactionEvents.recruitsFactionManager.save(level);
                PlayerTeam team = level.m_6188_().m_83489_(f.id);
                if (team != null) level.m_6188_().m_83475_(team);
            }
        }
        VillageFactionSaveData.get(level).m_77762_();
    }

    /** Makes the village around {@code center} a faction: claim, ownership, NPC group and its leader. */
    public static VillageFaction createVillageFaction(ServerLevel level, BlockPos center, BlockPos rootBed) {
        // The type is rolled first. When a host of that type adopts the centre, no new faction is
        // minted; the host gets a group there and is returned.
        SpecialFactionType special = SpecialFactionManager.rollType(level);
        VillageFaction host = SpecialFactionColony.hostFor(special, center); // a special settlement joins its type's faction
        if (host != null && SpecialFactionColony.adopt(level, host, center)) {
            VillageNPCGroupManager.createVillageGroup(level, host, center);
            return host;
        }
        // The id uses x and z only. A second meeting point at the same x and z, at another height,
        // gets null from mintAiFaction.
        String id = "village_" + center.m_123341_() + "_" + center.m_123343_();
        // Added before minting and removed in finally, so the id leaves the set on a null return
        // and on an exception too.
        IN_CREATION.add(id);
        try {
            VillageFaction faction = mintAiFaction(level, id, getVillageOwnerName(id), null);
            if (faction == null) return null;
            SpecialFactionManager.assign(level, faction, special);
            faction.center = center;
            faction.rootBed = rootBed;
            VillageClaimIntegration.createVillageClaimAt(level, faction, center);
            VillageNPCGroupManager.createVillageGroup(level, faction, center);
            FactionRelations.applyInitialRelations(level, id);
            VillageFactionSaveData.get(level).m_77762_();
            return faction;
        } finally {
            IN_CREATION.remove(id);
        }
    }

    // ── Discovery of natural villages ───────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Runs once every 200 ticks, at the end of the tick.
        if (event.getServer().m_129921_() % SCAN_INTERVAL != 0) return;
        // Only the overworld is scanned.
        ServerLevel level = event.getServer().m_129783_();
        discoverVillage(level);
        VillageNPCGroupManager.enlistVillagers(level);
    }

    /**
     * Looks at the ticking villagers for a meeting point with beds around it that no faction
     * owns yet, and makes the first one found a faction (one per pass).
     */
    public static VillageFaction discoverVillage(ServerLevel level) {
        VillageFactionSaveData data = VillageFactionSaveData.get(level);
        PoiManager pois = level.m_8904_();
        for (Entity e : level.m_8583_()) {
            // Only living villagers whose position passes m_143340_, and not inside an existing
            // faction claim.
            if (!(e instanceof Villager villager) || !villager.m_6084_() || !level.m_143340_(villager.m_20183_())) continue;
            if (VillageClaimIntegration.getFactionIdAt(level, villager.m_20183_()) != null) continue;
            // The meeting point nearest to the villager, within VILLAGE_RADIUS.
            Optional<BlockPos> meeting = pois.m_27181_(h -> h.m_203543_().map(k -> k.m_135782_().m_135815_().equals("meeting")).orElse(false),
                    villager.m_20183_(), VILLAGE_RADIUS, PoiManager.Occupancy.ANY).map(PoiRecord::m_27257_)
                    .min((a, b) -> Double.compare(a.m_123331_(villager.m_20183_()), b.m_123331_(villager.m_20183_())));
            if (meeting.isEmpty()) continue;
            BlockPos center = meeting.get();
            ChunkPos chunk = new ChunkPos(center);
            // Example: chunk (7, -3) gives the key "7,-3".
            String chunkKey = chunk.f_45578_ + "," + chunk.f_45579_;
            if (data.generatedChunks.contains(chunkKey) || ownedNear(level, center)) continue;
            // The bed nearest to the meeting point, not to the villager, becomes the root bed.
            // Without a bed the villager is skipped.
            Optional<BlockPos> bed = pois.m_27181_(h -> h.m_203565_(PoiTypes.f_218060_), center, VILLAGE_RADIUS, PoiManager.Occupancy.ANY)
                    .map(PoiRecord::m_27257_).min((a, b) -> Double.compare(a.m_123331_(center), b.m_123331_(center)));
            if (bed.isEmpty()) continue;
            // The chunk is recorded before createVillageFaction runs, so it is never scanned
            // again, even when creation returns null. A meeting point in a recorded chunk never
            // starts a faction, even after its faction is removed.
            data.generatedChunks.add(chunkKey);
            data.m_77762_();
            return createVillageFaction(level, center, bed.get());
        }
        return null;
    }

    /** True when a centre owned by some faction lies within a village's reach of {@code pos}. */
    private static boolean ownedNear(ServerLevel level, BlockPos pos) {
        // Squared reach: 48 * 48 = 2304.
        double reach = VILLAGE_RADIUS * VILLAGE_RADIUS;
        for (BlockPos owned : VillageCenterOwnershipData.get(level).getAll().keySet()) {
            if (owned.m_123331_(pos) <= reach) return true;
        }
        // Any Recruits claim on the centre's chunk also counts as owned.
        return ClaimEvents.recruitsClaimManager.getClaim(new ChunkPos(pos)) != null;
    }
}

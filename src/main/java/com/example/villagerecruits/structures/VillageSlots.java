package com.example.villagerecruits.structures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class VillageSlots {

    // 🔥 CONFIGURAZIONE (facilmente modificabile)
    public static int MIN_DISTANCE = 14;
    public static int SLOT_DISTANCE = 15;    // distanza tra slot
    public static int SIDE_OFFSET = 10;
    public static int ROAD_LENGTH = 40;

    // ================== DATA ==================

    public static class SlotData {
        public final BlockPos pos;
        public boolean used;

        public SlotData(BlockPos pos) {
            this.pos = pos;
            this.used = false;
        }
    }

    // ================== STORAGE ==================

    private static final Map<String, List<SlotData>> SLOTS = new HashMap<>();
    private static final Map<String, Integer> NEXT_INDEX = new HashMap<>();

    public static final int TRANSFER_RADIUS = 55;

    // ================== AUTO GENERAZIONE ==================

    public static void generateSlots(ServerLevel level, String factionID, BlockPos center) {
        // Creates the empty list and index up front, so later lookups find an entry for this
        // faction before the queue has added any slot.
        SLOTS.computeIfAbsent(factionID, id -> new ArrayList<>());
        NEXT_INDEX.putIfAbsent(factionID, 0);

        // 🔥 La generazione vera e propria viene messa in coda in VillageSlotQueue.
        VillageSlotQueue.enqueue(level, factionID, center);
    }

    /**
     * Aggiunge un singolo slot alla lista, se valido:
     * la posizione non deve contenere fluidi, non deve essere già presente
     * e non deve trovarsi troppo vicino a uno slot esistente.
     */
    public static void addSlotIfNew(ServerLevel level, String factionID, BlockPos pos) {
        List<SlotData> list = SLOTS.computeIfAbsent(factionID, id -> new ArrayList<>());

        // Validità: nessun fluido nella posizione
        if (!level.m_8055_(pos).m_60819_().m_76178_()) return;

        // Collisione esatta (stessa posizione)
        for (SlotData s : list) {
            if (s.pos.equals(pos)) return;
        }

        // Distanza minima dagli slot esistenti
        for (SlotData s : list) {
            // With SLOT_DISTANCE 15 the spacing threshold is 12.0 blocks from every existing slot
            // of this faction, and the whole list is scanned each time.
            if (s.pos.m_123314_(pos, SLOT_DISTANCE * 0.8)) return;
        }

        list.add(new SlotData(pos));
        // The save data is flagged only when a slot was actually added.
        VillageSlotsSaveData.get(level).m_77762_();
    }

    // ================== GET FREE ==================

    public static BlockPos getFreeSlot(String factionID) {
        List<SlotData> list = SLOTS.get(factionID);
        if (list == null || list.isEmpty()) return null;

        // The modulo keeps idx in range even when the stored index is past the end after the list
        // shrank; start 7 with 4 slots begins at slot 3.
        int startIndex = NEXT_INDEX.getOrDefault(factionID, 0);

        // 🔥 Cerchiamo il prossimo libero PARTENDO DALL'INDICE (round-robin)
        for (int i = 0; i < list.size(); i++) {
            int idx = (startIndex + i) % list.size();
            SlotData slot = list.get(idx);
            if (!slot.used) {
                // The index advances when a slot is handed out, not when it is marked used. With 4
                // slots, start 3, slot 3 used and slot 0 free, slot 0 is returned and 1 is stored.
                NEXT_INDEX.put(factionID, (idx + 1) % list.size());
                return slot.pos;
            }
        }

        return null; // tutti occupati
    }

    // ================== MARK USED ==================

    public static void markUsed(String factionID, BlockPos pos) {
        List<SlotData> list = SLOTS.get(factionID);
        if (list == null) return;

        // Matches by exact position, and an unknown position or faction changes nothing.
        for (SlotData slot : list) {
            if (slot.pos.equals(pos)) {
                slot.used = true;
                return;
            }
        }
    }
    
    public static List<SlotData> getSlots(String factionID) {
    // Returns the live list, or null for an unknown faction.
    return SLOTS.get(factionID);
}

public static void loadSlots(String factionID, List<SlotData> list) {
    // Keeps the given list itself as storage and restarts the round-robin at slot 0.
    SLOTS.put(factionID, list);
    NEXT_INDEX.put(factionID, 0);
}

public static Map<String, List<SlotData>> getAll() {
    return SLOTS;
}
// ================== RESET ==================

public static void reset() {

    SLOTS.clear();
    NEXT_INDEX.clear();

}

// ================== TRANSFER ==================
// Sposta alla nuova fazione gli slot della vecchia che si trovano entro il raggio dal centro.

public static void transferSlotsNearCenter(ServerLevel level, String oldFaction, String newFaction, net.minecraft.core.BlockPos center, int radius) {
    List<SlotData> newList = SLOTS.computeIfAbsent(newFaction, id -> new ArrayList<>());
    NEXT_INDEX.putIfAbsent(newFaction, 0);

    int moved = 0;
    List<SlotData> oldList = SLOTS.get(oldFaction);
    if (oldList != null) {
        List<SlotData> toTransfer = new ArrayList<>();
        for (SlotData slot : oldList) {
            // Moves the SlotData objects themselves, so a used slot stays used under the new
            // faction. The old faction's round-robin index is left as it was.
            if (slot.pos.m_123314_(center, radius)) {
                toTransfer.add(slot);
            }
        }
        oldList.removeAll(toTransfer);
        newList.addAll(toTransfer);
        moved = toTransfer.size();
    }

    // The save data is flagged even when nothing moved.
    VillageSlotsSaveData.get(level).m_77762_();
    System.out.println("[VR DEBUG] Trasferiti " + moved + " slot da " + oldFaction + " → " + newFaction + " vicino a " + center);
}

}

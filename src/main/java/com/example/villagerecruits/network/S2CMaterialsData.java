/*
 * Sends the stock and equipment numbers to the client. encode writes the four stock values, the
 * cap, then the equipment count and each key with its value; decode reads them in the same order.
 * On the client thread, handle copies every value into VRClientCache and then sets hasMaterials.
 */
package com.example.villagerecruits.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: material stock (wood, stone, sand, wool), the material cap and the
 * banked equipment counts.
 */
public class S2CMaterialsData {

    /**
     * These four are written first and read back in this order. Swapping two here without changing
     * decode would mix up the stocks.
     */
    private final int wood;
    private final int stone;
    private final int sand;
    private final int wool;
    /** Material cap. */
    private final int cap;
    /** Banked equipment counts, by key. */
    private final Map<String, Integer> equipment;

    public S2CMaterialsData(int wood, int stone, int sand, int wool, int cap,
                            Map<String, Integer> equipment) {
        this.wood = wood;
        this.stone = stone;
        this.sand = sand;
        this.wool = wool;
        this.cap = cap;
        this.equipment = equipment;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(wood);
        buf.m_130130_(stone);
        buf.m_130130_(sand);
        buf.m_130130_(wool);
        buf.m_130130_(cap);
        // The entry count comes before the entries. An empty map sends just a zero.
        buf.m_130130_(equipment.size());
        for (Map.Entry<String, Integer> e : equipment.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.m_130130_(e.getValue());
        }
    }

    public static S2CMaterialsData decode(FriendlyByteBuf buf) {
        int wood = buf.m_130242_();
        int stone = buf.m_130242_();
        int sand = buf.m_130242_();
        int wool = buf.m_130242_();
        int cap = buf.m_130242_();
        int count = buf.m_130242_();
        // A LinkedHashMap keeps the equipment keys in the order the server's map iterated when
        // encoding.
        Map<String, Integer> equipment = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            String key = buf.m_130277_();
            int value = buf.m_130242_();
            equipment.put(key, value);
        }
        return new S2CMaterialsData(wood, stone, sand, wool, cap, equipment);
    }

    public static void handle(S2CMaterialsData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            VRClientCache.woodStock = msg.wood;
            VRClientCache.stoneStock = msg.stone;
            VRClientCache.sandStock = msg.sand;
            VRClientCache.woolStock = msg.wool;
            VRClientCache.materialCap = msg.cap;
            VRClientCache.equipmentStock = msg.equipment;
            // Set last in the same task, so client code that checks it finds the stock, cap and
            // equipment already stored.
            VRClientCache.hasMaterials = true;
        });
        ctx.setPacketHandled(true);
    }
}

/*
 * Creates the mod's one SimpleChannel and registers every message type on it with an id, a
 * direction, an encoder, a decoder and a handler. Ids come from a counter in call order, so
 * register must run once, in the same order on client and server, before any packet is sent. Peers
 * connect only if their protocol strings match. The handlers run on the network thread, and the
 * shown S2C handlers move their work to the game thread.
 */
package com.example.villagerecruits.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Central packet registry for Village Recruits.
 * All messages are registered here via {@link #register()}.
 */
public final class VRNetwork {

    /**
     * Serves as both the advertised version and the only accepted one. Changing a packet's wire
     * layout without changing this string lets peers with different layouts connect.
     */
    private static final String PROTOCOL = "1";

    /**
     * The channel is named village_recruits:main; the two PROTOCOL::equals predicates accept a
     * remote side only when its version string equals PROTOCOL exactly.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("village_recruits", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * Starts at 0, so the first message registered gets id 0 and each later one gets the next
     * integer.
     */
    private static int nextId = 0;

    /** Returns and increments the global packet discriminator counter. */
    private static int next() { return nextId++; }

    /**
     * Ids follow the order of the calls below: C2SRequestOverview gets 0, S2COverviewData 1,
     * S2CMarkerData 2, and so on up to C2SStructureAction at 16, for 17 messages. Inserting or
     * moving a registration shifts the id of every message after it. consumerNetworkThread runs
     * each handler on the network thread, so a handler must enqueue work before it touches game or
     * client state. PLAY_TO_SERVER and PLAY_TO_CLIENT set the one direction in which each message
     * is accepted.
     */
    public static void register() {

        // ── Client → Server: ask for overview data ────────────────────────────
        CHANNEL.messageBuilder(C2SRequestOverview.class, next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SRequestOverview::encode)
                .decoder(C2SRequestOverview::decode)
                .consumerNetworkThread(C2SRequestOverview::handle)
                .add();

        // ── Server → Client: overview stats ───────────────────────────────────
        CHANNEL.messageBuilder(S2COverviewData.class, next(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2COverviewData::encode)
                .decoder(S2COverviewData::decode)
                .consumerNetworkThread(S2COverviewData::handle)
                .add();

        // ── Server → Client: marker positions for the map ─────────────────────
        CHANNEL.messageBuilder(S2CMarkerData.class, next(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CMarkerData::encode)
                .decoder(S2CMarkerData::decode)
                .consumerNetworkThread(S2CMarkerData::handle)
                .add();

        // ── Client → Server: attack command ───────────────────────────────────
        CHANNEL.messageBuilder(C2SCommandAttack.class, next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SCommandAttack::encode)
                .decoder(C2SCommandAttack::decode)
                .consumerNetworkThread(C2SCommandAttack::handle)
                .add();

        // ── Client → Server: build command ────────────────────────────────────
        CHANNEL.messageBuilder(C2SCommandBuild.class, next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SCommandBuild::encode)
                .decoder(C2SCommandBuild::decode)
                .consumerNetworkThread(C2SCommandBuild::handle)
                .add();

        // ── Client → Server: move troops command ──────────────────────────────
        CHANNEL.messageBuilder(C2SCommandMoveTroops.class, next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SCommandMoveTroops::encode)
                .decoder(C2SCommandMoveTroops::decode)
                .consumerNetworkThread(C2SCommandMoveTroops::handle)
                .add();

        // ── Client → Server: teleport command ─────────────────────────────────
        CHANNEL.messageBuilder(C2SCommandTeleport.class, next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SCommandTeleport::encode)
                .decoder(C2SCommandTeleport::decode)
                .consumerNetworkThread(C2SCommandTeleport::handle)
                .add();

        // ── Client → Server: ask for construction material totals ────────────
        CHANNEL.messageBuilder(C2SRequestMaterials.class, next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SRequestMaterials::encode)
                .decoder(C2SRequestMaterials::decode)
                .consumerNetworkThread(C2SRequestMaterials::handle)
                .add();

        // ── Server → Client: material totals ─────────────────────────────────
        CHANNEL.messageBuilder(S2CMaterialsData.class, next(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CMaterialsData::encode)
                .decoder(S2CMaterialsData::decode)
                .consumerNetworkThread(S2CMaterialsData::handle)
                .add();

        // ── Server → Client: faction editor snapshot ─────────────────────────
        CHANNEL.messageBuilder(S2CFactionEditorData.class, next(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CFactionEditorData::encode)
                .decoder(S2CFactionEditorData::decode)
                .consumerNetworkThread(S2CFactionEditorData::handle)
                .add();

        // ── Client → Server: save a faction ──────────────────────────────────
        CHANNEL.messageBuilder(C2SSaveFaction.class, next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSaveFaction::encode)
                .decoder(C2SSaveFaction::decode)
                .consumerNetworkThread(C2SSaveFaction::handle)
                .add();

        // ── Client → Server: delete a faction ────────────────────────────────
        CHANNEL.messageBuilder(C2SDeleteFaction.class, next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SDeleteFaction::encode)
                .decoder(C2SDeleteFaction::decode)
                .consumerNetworkThread(C2SDeleteFaction::handle)
                .add();

        // ── Server → Client: editor result ────────────────────────────────────
        CHANNEL.messageBuilder(S2CEditorResult.class, next(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CEditorResult::encode)
                .decoder(S2CEditorResult::decode)
                .consumerNetworkThread(S2CEditorResult::handle)
                .add();

        // ── Structure Editor ──────────────────────────────────────────────────
        CHANNEL.messageBuilder(
                        com.example.villagerecruits.network.S2CStructureEditorData.class,
                        next(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(com.example.villagerecruits.network.S2CStructureEditorData::encode)
                .decoder(com.example.villagerecruits.network.S2CStructureEditorData::decode)
                .consumerNetworkThread(com.example.villagerecruits.network.S2CStructureEditorData::handle)
                .add();

        // Client-to-server selection update, which receives id 14 in this order.
        CHANNEL.messageBuilder(
                        com.example.villagerecruits.network.C2SStructureSelection.class,
                        next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(com.example.villagerecruits.network.C2SStructureSelection::encode)
                .decoder(com.example.villagerecruits.network.C2SStructureSelection::decode)
                .consumerNetworkThread(com.example.villagerecruits.network.C2SStructureSelection::handle)
                .add();

        // Client-to-server save request, which receives id 15.
        CHANNEL.messageBuilder(
                        com.example.villagerecruits.network.C2SSaveStructure.class,
                        next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(com.example.villagerecruits.network.C2SSaveStructure::encode)
                .decoder(com.example.villagerecruits.network.C2SSaveStructure::decode)
                .consumerNetworkThread(com.example.villagerecruits.network.C2SSaveStructure::handle)
                .add();

        // Client-to-server structure action, registered last with id 16; new messages appended
        // after it keep every existing id unchanged.
        CHANNEL.messageBuilder(
                        com.example.villagerecruits.network.C2SStructureAction.class,
                        next(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(com.example.villagerecruits.network.C2SStructureAction::encode)
                .decoder(com.example.villagerecruits.network.C2SStructureAction::decode)
                .consumerNetworkThread(com.example.villagerecruits.network.C2SStructureAction::handle)
                .add();
    }

    /**
     * Static registry only; no instances.
     */
    private VRNetwork() {}
}

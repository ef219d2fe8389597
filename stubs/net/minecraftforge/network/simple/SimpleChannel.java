// Stand-in for Forge's SimpleChannel (not served by any registry): only the members this mod calls.
package net.minecraftforge.network.simple;

import com.mojang.logging.LogUtils;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A channel of indexed messages. Delivery is in-process over the host's one connection: the message
 * is encoded into a Netty buffer (discriminator byte, then the encoder's bytes), decoded by the
 * receiving side's decoder and handed to its handler with a NetworkEvent.Context.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Class<?>, Codec<?>> byType = new LinkedHashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new TreeMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted,
                         Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public ResourceLocation getName() { return name; }

    /** The registered message classes, by discriminator. */
    public synchronized List<Class<?>> messageTypes() {
        List<Class<?>> out = new ArrayList<>();
        for (Codec<?> c : byIndex.values()) out.add(c.type);
        return out;
    }

    public synchronized int messageCount() { return byIndex.size(); }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Client to server, sent by the integrated client's player. */
    public <MSG> void sendToServer(MSG message) {
        ServerPlayer sender = NetworkRegistry.localClientPlayer();
        if (sender == null) {
            LOGGER.warn("{}: no connection to a server, dropped {}", name, message.getClass().getSimpleName());
            return;
        }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Server to client: reaches the players of the target that have a client (the integrated client's player). */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ServerPlayer local = NetworkRegistry.localClientPlayer();
        for (ServerPlayer p : target.players()) {
            // Only the integrated client's player receives anything here, whereas Forge sends the
            // packet over the connection of each target player, remote players included.
            if (p == local) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        @SuppressWarnings("unchecked")
        Codec<MSG> out = (Codec<MSG>) codec(message.getClass());
        if (out == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        String v = version.get();
        // The protocol version is tested on every message here, whereas Forge compares channel
        // versions once when a player connects and refuses the connection on a mismatch.
        if (!clientAccepted.test(v) || !serverAccepted.test(v)) {
            LOGGER.warn("{}: the other side refuses protocol version {}, dropped {}", name, v, message.getClass().getSimpleName());
            return;
        }
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        try {
            wire.writeByte(out.index & 0xff);
            if (out.encoder != null) out.encoder.accept(message, wire);
            // the receiving side
            Codec<?> in = codec((int) wire.readUnsignedByte());
            receive(in, wire, direction, sender);
        } finally {
            wire.release();
        }
    }

    private <M> void receive(Codec<M> codec, FriendlyByteBuf wire, NetworkDirection direction, ServerPlayer sender) {
        if (codec == null || codec.decoder == null) {
            LOGGER.error("{}: received a message with no decoder, dropped", name);
            return;
        }
        M msg = codec.decoder.apply(wire);
        if (codec.direction != null && codec.direction != direction) {
            LOGGER.error("{}: {} arrived {} but is registered {}, dropped", name, codec.type.getSimpleName(), direction, codec.direction);
            return;
        }
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        // The handler runs at once on the sender's thread, before send or sendToServer returns,
        // whereas Forge runs consumerNetworkThread handlers on a network thread after the packet
        // arrives.
        if (codec.consumer != null) codec.consumer.accept(msg, () -> ctx);
        if (!ctx.getPacketHandled()) LOGGER.debug("{}: {} was not marked handled", name, codec.type.getSimpleName());
    }

    private synchronized Codec<?> codec(Class<?> type) { return byType.get(type); }

    private synchronized Codec<?> codec(int index) { return byIndex.get(index); }

    private synchronized void add(Codec<?> codec) {
        byType.put(codec.type, codec);
        byIndex.put(codec.index, codec);
    }

    private record Codec<M>(Class<M> type, int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public static class MessageBuilder<MSG> {
        private final SimpleChannel channel;
        private final Class<MSG> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<MSG, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, MSG> decoder;
        private BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<MSG> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<MSG> encoder(BiConsumer<MSG, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<MSG> decoder(Function<FriendlyByteBuf, MSG> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<MSG> consumerNetworkThread(BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() { channel.add(new Codec<>(type, id, direction, encoder, decoder, consumer)); }
    }
}

// Stand-in for Forge's NetworkEvent (not served by any registry): only the members this mod calls.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    /** What a message handler gets with the message: the direction, the sender (server side) and the work queue. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The player who sent a client-to-server message; null for a message the client received. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the game thread: delivery is in-process on that thread, so it runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                // Runs at once on the calling thread; Forge queues it for the game thread.
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }

        public boolean getPacketHandled() { return packetHandled; }
    }
}

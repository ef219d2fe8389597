// Stand-in for Minecraft's ServerPlayer (not served by any registry): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A connected player; what the server tells it goes to its chat (kept, and handed to the host's console). */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> chat = new ArrayList<>();
    private Consumer<Component> chatSink = m -> {};

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) { // teleportTo
        if (level != m_9236_()) setLevel(level);
        m_7678_(x, y, z, yRot, xRot);
        m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        f_19789_ = 0;
    }

    @Override
    public MinecraftServer m_20194_() { return server; } // getServer

    @Override
    public boolean m_20310_(int level) { return server.getProfilePermissions(this) >= level; } // hasPermissions

    @Override
    public void m_213846_(Component message) { // sendSystemMessage
        chat.add(message);
        chatSink.accept(message);
    }

    /** Every message this player received, oldest first. */
    public List<Component> chatLog() { return chat; }

    public void setChatSink(Consumer<Component> sink) { chatSink = sink; }

    @Override
    public CommandSourceStack m_20203_() { // createCommandSourceStack
        return new CommandSourceStack(this::m_213846_, m_20182_(), m_284548_(), server.getProfilePermissions(this),
                m_6302_(), server, this);
    }
}

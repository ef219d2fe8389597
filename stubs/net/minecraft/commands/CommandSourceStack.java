// Stand-in for Minecraft's CommandSourceStack (not served by any registry): only the members this mod calls.
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Who runs a command: where, with which permission level, and where its replies go. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permissionLevel,
                              String textName, MinecraftServer server, Entity entity) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    @Override
    public boolean m_6761_(int level) { return permissionLevel >= level; } // hasPermission

    public Vec3 m_81371_() { return position; } // getPosition

    public ServerLevel m_81372_() { return level; } // getLevel

    public Entity m_81373_() { return entity; } // getEntity

    public MinecraftServer m_81377_() { return server; } // getServer

    public String m_81357_() { return textName; } // getTextName

    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; } // getPlayer

    /**
     * The broadcastToAdmins flag is ignored in this stub and every message goes only to the
     * output; Minecraft also passes it on to operators when the flag is true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { output.accept(message.get()); } // sendSuccess

    public void m_81352_(Component message) { // sendFailure
        output.accept(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    public void m_243053_(Component message) { output.accept(message); } // sendSystemMessage
}

// Stand-in for Minecraft's Player (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import java.util.UUID;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        // offline-mode players get a UUID derived from their name, as vanilla does
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); } // getName

    public abstract void m_213846_(Component message); // sendSystemMessage

    public void m_5661_(Component message, boolean actionBar) { m_213846_(message); } // displayClientMessage
}

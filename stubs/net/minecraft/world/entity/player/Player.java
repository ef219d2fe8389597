// Stand-in for Minecraft's Player (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import java.util.UUID;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        // offline-mode players get a UUID derived from their name, as vanilla does
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); } // getName

    @Override
    public String m_6302_() { return name; } // getScoreboardName

    public com.mojang.authlib.GameProfile m_36316_() { return new com.mojang.authlib.GameProfile(uuid, name); } // getGameProfile

    @Override
    protected void defineAttributes() {
        setBaseAttribute(Attributes.f_22279_, 0.1);
        setBaseAttribute(Attributes.f_22281_, 1.0);
    }

    @Override
    public float m_20192_() { return 1.62f; } // getEyeHeight

    public Inventory m_150109_() { return inventory; } // getInventory

    public boolean m_7500_() { return false; } // isCreative

    public boolean m_5833_() { return false; } // isSpectator

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    /** Throws the stack out in front (picked up again after 2 seconds); null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { // drop
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        item.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(item);
        return item;
    }

    /** Right-click on an entity: PlayerInteractEvent.EntityInteract (cancel = its cancellation result), then the entity's interact. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) { // interactOn
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target.m_6096_(this, hand);
    }

    @Override
    protected boolean removeWhenDead() { return false; }

    @Override
    public void m_8107_() { // aiStep: also picks up the item entities it touches
        super.m_8107_();
        if (m_9236_().m_5776_() || m_21224_()) return;
        for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> !e.m_213877_())) {
            item.m_6123_(this);
        }
    }

    public abstract void m_213846_(Component message); // sendSystemMessage

    public void m_5661_(Component message, boolean actionBar) { m_213846_(message); } // displayClientMessage
}

// Stand-in for Minecraft's EntityType (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A kind of entity: its registry id (registered in ForgeRegistries.ENTITY_TYPES when constructed), its size
 * and the factory that makes a new one. Mods create their types with the public constructor.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = // PLAYER (players are made by the server, not by the type)
            new EntityType<>(new ResourceLocation("minecraft", "player"), null, 0.6f, 1.8f);
    public static final EntityType<Villager> f_20492_ = // VILLAGER
            new EntityType<>(new ResourceLocation("minecraft", "villager"), Villager::new, 0.6f, 1.95f);
    public static final EntityType<Cow> f_20557_ = // COW
            new EntityType<>(new ResourceLocation("minecraft", "cow"), Cow::new, 0.9f, 1.4f);
    public static final EntityType<ItemEntity> f_20461_ = // ITEM
            new EntityType<>(new ResourceLocation("minecraft", "item"), ItemEntity::new, 0.25f, 0.25f);

    /** Makes a new entity of a type in a level. */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final ResourceLocation id;
    private final EntityFactory<T> factory;
    private final float width, height;

    public EntityType(ResourceLocation id, EntityFactory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        ForgeRegistries.ENTITY_TYPES.register(id, this);
    }

    public EntityType(ResourceLocation id, EntityFactory<T> factory) { this(id, factory, 0.6f, 1.95f); }

    /** A new entity of this type in the level (not yet added to it), or null for types that can't be made so. */
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); } // create

    public float width() { return width; }

    public float height() { return height; }

    public Component m_20676_() { return Component.m_237113_(Item.titleCase(id.m_135815_())); } // getDescription

    @Override
    public String toString() { return id.toString(); }
}

// Stand-in for Minecraft's DamageSource (not served by any registry): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** What hurt an entity: the kind of damage (by its damage_type id) and who caused it, if anyone. */
public class DamageSource {
    private final ResourceLocation type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceLocation type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceLocation type, Entity causingEntity) { this(type, causingEntity, causingEntity); }

    public Entity m_7639_() { return causingEntity; } // getEntity

    public Entity m_7640_() { return directEntity; } // getDirectEntity

    public boolean m_276093_(ResourceKey<DamageType> key) { return type.equals(key.m_135782_()); } // is

    /** The damage_type id. */
    public ResourceLocation typeId() { return type; }

    @Override
    public String toString() { return "DamageSource (" + type + (causingEntity != null ? " by " + causingEntity : "") + ")"; }
}

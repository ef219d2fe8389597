// Stand-in for Recruits' ModEntityTypes (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.init;

import com.talhanation.recruits.entities.BowmanEntity;
import com.talhanation.recruits.entities.CrossBowmanEntity;
import com.talhanation.recruits.entities.NomadEntity;
import com.talhanation.recruits.entities.RecruitEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.function.Supplier;

/** The Recruits entity types, registered under recruits:* when this class loads (as its DeferredRegister does). */
public class ModEntityTypes {
    public static final Supplier<EntityType<RecruitEntity>> RECRUIT = register("recruit", RecruitEntity::new);
    public static final Supplier<EntityType<BowmanEntity>> BOWMAN = register("bowman", BowmanEntity::new);
    public static final Supplier<EntityType<CrossBowmanEntity>> CROSSBOWMAN = register("crossbowman", CrossBowmanEntity::new);
    public static final Supplier<EntityType<NomadEntity>> NOMAD = register("nomad", NomadEntity::new);

    private static <T extends Entity> Supplier<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory) {
        EntityType<T> type = new EntityType<>(new ResourceLocation("recruits", name), factory, 0.6f, 1.95f);
        return () -> type;
    }
}

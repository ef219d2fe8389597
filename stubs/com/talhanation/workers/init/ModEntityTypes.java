// Stand-in for Workers' ModEntityTypes (not served by any registry): only the members this mod calls.
package com.talhanation.workers.init;

import com.talhanation.workers.entities.AnimalFarmerEntity;
import com.talhanation.workers.entities.BuilderEntity;
import com.talhanation.workers.entities.FarmerEntity;
import com.talhanation.workers.entities.LumberjackEntity;
import com.talhanation.workers.entities.MinerEntity;
import com.talhanation.workers.entities.workarea.BuildArea;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.function.Supplier;

/** The Workers entity types, registered under workers:* when this class loads (as its DeferredRegister does). */
public class ModEntityTypes {
    public static final Supplier<EntityType<BuilderEntity>> BUILDER = register("builder", BuilderEntity::new);
    public static final Supplier<EntityType<MinerEntity>> MINER = register("miner", MinerEntity::new);
    public static final Supplier<EntityType<FarmerEntity>> FARMER = register("farmer", FarmerEntity::new);
    public static final Supplier<EntityType<LumberjackEntity>> LUMBERJACK = register("lumberjack", LumberjackEntity::new);
    public static final Supplier<EntityType<AnimalFarmerEntity>> ANIMAL_FARMER = register("animal_farmer", AnimalFarmerEntity::new);
    public static final Supplier<EntityType<BuildArea>> BUILD_AREA = register("build_area", BuildArea::new);

    private static <T extends Entity> Supplier<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory) {
        EntityType<T> type = new EntityType<>(new ResourceLocation("workers", name), factory, 0.6f, 1.95f);
        // The supplier yields the type at once, from class loading on; a Forge RegistryObject
        // throws if read before the registry event has filled it.
        return () -> type;
    }
}

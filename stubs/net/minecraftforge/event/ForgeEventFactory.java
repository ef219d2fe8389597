// Stand-in for Forge's ForgeEventFactory (not served by any registry): only the members this mod calls.
package net.minecraftforge.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;

public class ForgeEventFactory {
    /** Runs the mob's spawn set-up (Mob.finalizeSpawn), as Forge does after its spawn event. */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty,
                                                 MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
        return mob.m_6518_(level, difficulty, spawnType, spawnData, spawnTag);
    }
}

// Stand-in for Forge's ForgeEventFactory (not served by any registry): only the members this mod calls.
package net.minecraftforge.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ForgeEventFactory {
    /** Posts the spawn event, then runs the mob's spawn set-up (Mob.finalizeSpawn); a cancelled spawn is discarded. */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty,
                                                 MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, spawnType);
        if (MinecraftForge.EVENT_BUS.post(event) || event.isSpawnCancelled()) {
            mob.m_146870_();
            return null;
        }
        return mob.m_6518_(level, difficulty, spawnType, spawnData, spawnTag);
    }
}

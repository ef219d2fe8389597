// Stand-in for Forge's MobSpawnEvent (not served by any registry): only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

public class MobSpawnEvent extends LivingEvent {
    public MobSpawnEvent(Mob mob) { super(mob); }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }

    /** Posted before a mob's spawn set-up; a cancelled spawn does not happen. */
    public static class FinalizeSpawn extends MobSpawnEvent {
        /**
         * FinalizeSpawn lacks Cancelable here, so setCanceled throws, unlike Forge's.
         */
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, MobSpawnType spawnType) {
            super(mob);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() { return spawnType; }

        public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }

        public boolean isSpawnCancelled() { return spawnCancelled; }
    }
}

// Stand-in for Minecraft's DamageSources (not served by any registry): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The common damage sources of a level (Level.damageSources()). */
public class DamageSources {
    private static ResourceLocation id(String path) { return new ResourceLocation("minecraft", path); }

    public DamageSource generic() { return new DamageSource(id("generic"), null); }

    public DamageSource fall() { return new DamageSource(id("fall"), null); }

    public DamageSource inWall() { return new DamageSource(id("in_wall"), null); }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(id("mob_attack"), mob); }

    public DamageSource playerAttack(Player player) { return new DamageSource(id("player_attack"), player); }

    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) {
        return new DamageSource(id("mob_projectile"), projectile, owner);
    }
}

// Stand-in for Minecraft's DamageType (not served by any registry): only the members this mod calls.
package net.minecraft.world.damagesource;

/** A kind of damage, named by its registry id (minecraft:generic, minecraft:fall, ...). */
public record DamageType(String msgId) {}

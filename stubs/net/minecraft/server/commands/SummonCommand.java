// Stand-in for Minecraft's SummonCommand (not served by any registry): the host's /summon.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * {@code /summon <entity_type> [x y z]} (op 2; ~ for coordinates relative to the source, integer x/z centred on
 * the block): makes an entity of any registered type (minecraft:villager, minecraft:cow, the mods' types), runs a
 * mob's spawn set-up and adds it to the level.
 */
public class SummonCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                        .executes(ctx -> summon(ctx.getSource(), StringArgumentType.getString(ctx, "args")))));
    }

    private static int summon(CommandSourceStack source, String args) throws CommandSyntaxException {
        String[] parts = args.trim().split("\\s+");
        // No NBT argument or ^ local coordinates, unlike vanilla /summon.
        if (parts.length != 1 && parts.length != 4) {
            throw new CommandSyntaxException("Usage: /summon <entity_type> [x y z]", args, 0);
        }
        ResourceLocation id = ResourceLocation.m_135820_(parts[0]);
        // Any registered type is accepted, including ones vanilla refuses as not summonable.
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) throw new CommandSyntaxException("Unknown entity: " + parts[0], args, 0);
        Vec3 pos = parts.length == 4 ? TeleportCommand.position(source.m_81371_(), parts, 1, args) : source.m_81371_();
        ServerLevel level = source.m_81372_();
        // Vanilla checks against the much wider spawnable bounds and so allows positions above or
        // below the build height. This check refuses them.
        if (pos.f_82480_ < level.m_141937_() || pos.f_82480_ >= level.m_151558_()) {
            source.m_81352_(Component.m_237113_("Invalid position for summon"));
            return 0;
        }
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            source.m_81352_(Component.m_237113_("Unable to summon entity"));
            return 0;
        }
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        if (entity instanceof Mob mob) {
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(entity.m_20183_()), MobSpawnType.COMMAND, null, null);
        }
        if (!level.m_7967_(entity)) {
            source.m_81352_(Component.m_237113_("Unable to summon entity"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Summoned new " + entity.m_7755_().getString()), true);
        return 1;
    }
}

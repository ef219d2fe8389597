/*
 * Adds two subcommands under the vr literal that set the static flag
 * BasicVillagerSpawnerBlockEntity.DISABLE_SPAWNER to true or false and confirm the new state to
 * the caller. The flag is static, so one value is shared by every reader of that field rather than
 * held per block entity.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.blocks.BasicVillagerSpawnerBlockEntity;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class SpawnerControlCommand {

    /**
     * Takes the dispatcher itself rather than a RegisterCommandsEvent, so whoever registers it
     * must pass the dispatcher in.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        dispatcher.register(Commands.m_82127_("vr")

                .then(Commands.m_82127_("disable_spawner")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> {

                            // Setting the flag is idempotent: disabling an already disabled
                            // spawner writes true again and prints the same message.
                            BasicVillagerSpawnerBlockEntity.DISABLE_SPAWNER = true;

                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("Spawner disabled."),
                                    false
                            );

                            return 1;
                        })
                )

                .then(Commands.m_82127_("enable_spawner")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> {

                            BasicVillagerSpawnerBlockEntity.DISABLE_SPAWNER = false;

                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("Spawner enabled."),
                                    false
                            );

                            return 1;
                        })
                )
        );
    }
}

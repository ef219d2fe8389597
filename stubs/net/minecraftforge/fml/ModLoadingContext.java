// Stand-in for FML's ModLoadingContext (not served by any registry): only the members this mod calls.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

import java.util.ArrayList;
import java.util.List;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() { return INSTANCE; }

    /** Registers a config file (path relative to the config folder); COMMON files load right away, as FML does during mod loading. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, fileName);
        configs.add(config);
        config.load(FMLPaths.CONFIGDIR.get());
    }

    public List<ModConfig> getConfigs() { return configs; }
}

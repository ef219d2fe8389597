// Stand-in for FML's ModConfig (not served by any registry): only the members this mod calls.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.minecraftforge.common.ForgeConfigSpec;

/** One registered config file of a mod. */
public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private CommentedFileConfig file;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public ForgeConfigSpec getSpec() { return spec; }

    public String getFileName() { return fileName; }

    /** Opens the file under the config folder (creating it with defaults when absent) and binds it to the spec. */
    public void load(java.nio.file.Path configDir) {
        java.nio.file.Path path = configDir.resolve(fileName);
        try {
            java.nio.file.Files.createDirectories(path.getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        file = CommentedFileConfig.builder(path).sync().preserveInsertionOrder().build();
        file.load();
        spec.setConfig(file);
    }
}

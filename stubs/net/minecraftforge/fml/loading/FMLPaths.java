// Stand-in for FML's FMLPaths (not served by any registry): only the members this mod calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game folder and the folders under it; the host sets the game folder before mods load. */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public static void setup(Path gameDirectory) { gameDir = gameDirectory.toAbsolutePath().normalize(); }

    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }
}

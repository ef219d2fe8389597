// Stand-in for Forge SPI's IModFileInfo (not served by any registry): only the members this mod calls.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

/** The description of one mod file (its mods.toml) and the file it came from. */
public interface IModFileInfo {
    IModFile getFile();
}

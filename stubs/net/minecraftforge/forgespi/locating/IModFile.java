// Stand-in for Forge SPI's IModFile (not served by any registry): only the members this mod calls.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

/** A located mod file (a jar, or a classes folder in development). */
public interface IModFile {
    /** Where the file is. */
    Path getFilePath();

    /** A path inside the file (it may not exist). */
    Path findResource(String... pathName);
}

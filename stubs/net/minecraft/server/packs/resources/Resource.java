// Stand-in for Minecraft's Resource (not served by any registry): only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** One file of a pack. */
public class Resource {
    private final String packId;
    private final Path file;

    public Resource(String packId, Path file) {
        this.packId = packId;
        this.file = file;
    }

    public InputStream m_215507_() throws IOException { return Files.newInputStream(file); } // open

    public String sourcePackId() { return packId; }
}

// Stand-in for Minecraft's NbtUtils (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class NbtUtils {
    private NbtUtils() {
    }
}

// Stand-in for Minecraft's ProfilerFiller (not served by any registry): only the members this mod calls.
package net.minecraft.util.profiling;

/** The profiler handed to reload listeners; the stand-in host does not profile. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}

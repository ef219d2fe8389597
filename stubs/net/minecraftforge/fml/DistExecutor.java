// Stand-in for FML's DistExecutor (not served by any registry): only the members this mod calls.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;

import java.util.function.Supplier;

/** Runs side-only code on the matching physical side. The host has an integrated client, so it is the CLIENT dist. */
public final class DistExecutor {
    /** The physical side the host runs as. */
    public static final Dist DIST = Dist.CLIENT;

    private DistExecutor() {}

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        // DIST is fixed to CLIENT here, so DEDICATED_SERVER work never runs; FML checks the real
        // physical side.
        if (dist == DIST) toRun.get().run();
    }
}

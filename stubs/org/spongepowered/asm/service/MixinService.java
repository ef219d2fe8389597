// Stand-in for Mixin (not served by any registry): only the members this mod calls.
package org.spongepowered.asm.service;

/** Gives access to the running Mixin service (here: the classpath the game runs from). */
public final class MixinService {
    private static final IMixinService SERVICE = new ClasspathMixinService();

    private MixinService() {}

    /**
     * Fixed here; Mixin finds its service at start.
     */
    public static IMixinService getService() { return SERVICE; }
}

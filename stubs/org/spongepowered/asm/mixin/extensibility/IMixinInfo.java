// Stand-in for Mixin (not served by any registry): only the members this mod calls.
package org.spongepowered.asm.mixin.extensibility;

/** Describes one mixin while it is applied (handed to a config plugin's pre/postApply). */
public interface IMixinInfo {
}

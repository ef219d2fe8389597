// Stand-in for Mixin (not served by any registry): only the members this mod calls.
package org.spongepowered.asm.mixin.extensibility;

import org.objectweb.asm.tree.ClassNode;

import java.util.List;
import java.util.Set;

/** A mixin config's plugin: decides per mixin whether it applies, and sees each application. */
public interface IMixinConfigPlugin {
    void onLoad(String mixinPackage);

    String getRefMapperConfig();

    boolean shouldApplyMixin(String targetClassName, String mixinClassName);

    void acceptTargets(Set<String> myTargets, Set<String> otherTargets);

    List<String> getMixins();

    void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo);

    void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo);
}

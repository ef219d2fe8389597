/*
 * Decides for each mixin whether it is applied. Every mixin passes except the Warium shim, which
 * is applied only when a mod file with id recruitswr is loaded and the Recruits entity class does
 * not already declare the async search method. The class check reads the target's bytecode through
 * the Mixin service and compares both name and descriptor. Each check answers false on any error,
 * so a failed mod lookup skips the shim while a failed class inspection applies it.
 */
package com.example.villagerecruits.mixin;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Mixin config plugin. Applies the Warium async-target shim only when Warium is loaded and
 * Recruits does not already declare {@code searchForTargetsAsync}; all other mixins apply unconditionally.
 */
public class VRMixinPlugin implements IMixinConfigPlugin {

    private static final String SHIM = "com.example.villagerecruits.mixin.WariumAsyncTargetShimMixin";
    private static final String RECRUITS_TARGET = "com/talhanation/recruits/entities/AbstractRecruitEntity";
    private static final String ASYNC_METHOD = "searchForTargetsAsync";
    /**
     * This is the descriptor of a void method taking one ServerLevel. A same-named method with
     * other parameters does not count as present, so the shim is still applied.
     */
    private static final String ASYNC_DESC = "(Lnet/minecraft/server/level/ServerLevel;)V";

    @Override
    public void onLoad(final String mixinPackage) {
        // no-op
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null supplies no refmap override from the plugin.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        if (!SHIM.equals(mixinClassName)) return true;          // all other mixins: unconditional
        if (!isWariumLoaded()) return false;                    // shim only with Warium loaded
        return !recruitsAlreadyHasAsync();                      // Recruits already has the method: skip shim
    }

    @SuppressWarnings({"deprecation", "unused"})
    private boolean isWariumLoaded() {
        try {
            final var modList = LoadingModList.get();
            return modList != null && modList.getModFileById("recruitswr") != null;
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean recruitsAlreadyHasAsync() {
        try {
            ClassNode recruits = MixinService.getService().getBytecodeProvider()
                    .getClassNode(RECRUITS_TARGET);
            // A missing class node or method list is treated as the method being absent.
            if (recruits == null || recruits.methods == null) return false;
            for (MethodNode m : recruits.methods) {
                if (ASYNC_METHOD.equals(m.name) && ASYNC_DESC.equals(m.desc)) return true;
            }
            return false;
        } catch (Throwable t) {
            // Can't inspect: treat the method as missing.
            return false;
        }
    }

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config file.
        return null;
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
                         final IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
                          final IMixinInfo mixinInfo) {
    }
}

// Stand-in for Mixin (not served by any registry): only the members this mod calls.
package org.spongepowered.asm.service;

public interface IMixinService {
    IClassBytecodeProvider getBytecodeProvider();
}

// Stand-in for Mixin (not served by any registry): only the members this mod calls.
package org.spongepowered.asm.service;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import java.io.IOException;
import java.io.InputStream;

/** The service of the stand-in host: class bytes come from the game's classpath, read with ASM. */
final class ClasspathMixinService implements IMixinService, IClassBytecodeProvider {
    @Override
    public IClassBytecodeProvider getBytecodeProvider() { return this; }

    /** {@code name} in internal (a/b/C) or binary (a.b.C) form. */
    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        String resource = name.replace('.', '/') + ".class";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ClasspathMixinService.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) throw new ClassNotFoundException(name.replace('/', '.'));
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }
}

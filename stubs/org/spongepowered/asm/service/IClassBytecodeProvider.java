// Stand-in for Mixin (not served by any registry): only the members this mod calls.
package org.spongepowered.asm.service;

import org.objectweb.asm.tree.ClassNode;

import java.io.IOException;

/** Reads a class's bytecode as the transformer would see it. */
public interface IClassBytecodeProvider {
    ClassNode getClassNode(String name) throws ClassNotFoundException, IOException;
}

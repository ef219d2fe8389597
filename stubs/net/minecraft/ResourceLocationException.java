// Stand-in for Minecraft's ResourceLocationException (not served by any registry): only the members this mod calls.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}

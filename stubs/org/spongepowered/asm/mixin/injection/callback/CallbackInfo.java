// Stand-in for Mixin (not served by any registry): only the members this mod calls.
package org.spongepowered.asm.mixin.injection.callback;

/** Handed to an injected callback; a cancellable one can stop the rest of the target method. */
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public String getId() { return name; }

    public boolean isCancellable() { return cancellable; }

    public boolean isCancelled() { return cancelled; }

    public void cancel() {
        // Throws IllegalStateException here; Mixin throws its own CancellationException.
        if (!cancellable) throw new IllegalStateException("The call " + name + " is not cancellable.");
        cancelled = true;
    }
}

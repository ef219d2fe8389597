// Stand-in for Minecraft's Screen (not served by any registry): only the members this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** A client screen with its title. */
public abstract class Screen {
    protected final Component f_96539_; // title

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }
}

// Stand-in for Forge's ExtendedButton (not served by any registry): only the members this mod calls.
package net.minecraftforge.client.gui.widget;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Forge's button with its own look; behaves as a Button. */
public class ExtendedButton extends Button {
    public ExtendedButton(int x, int y, int width, int height, Component message, Button.OnPress handler) {
        super(x, y, width, height, message, handler);
    }
}

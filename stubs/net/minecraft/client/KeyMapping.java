// Stand-in for Minecraft's KeyMapping (not served by any registry): only the members this mod calls.
package net.minecraft.client;

/** A named key binding: each press of its key while no screen is open counts one click until consumed. */
public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category; // the options screen's group
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public String m_90860_() { return name; } // getName

    public boolean m_90857_() { return down; } // isDown

    /** True once per press not yet consumed. */
    public boolean m_90859_() { // consumeClick
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // the host's keyboard
    public int keyCode() { return keyCode; }

    public void press() {
        clickCount++;
        down = true;
    }

    public void release() { down = false; }
}

// Stand-in for Minecraft's chat ClickEvent (not served by any registry): only the members this mod calls.
package net.minecraft.network.chat;

public final class ClickEvent {
    public enum Action { RUN_COMMAND, SUGGEST_COMMAND }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    // Readable getters, not called by the mod: for the test host.
    public Action getAction() { return action; }
    public String getValue() { return value; }

    @Override
    public String toString() {
        return "ClickEvent{action=" + action + ", value='" + value + "'}";
    }
}

// Stand-in for Minecraft's chat HoverEvent (not served by any registry): only the members this mod calls.
package net.minecraft.network.chat;

public final class HoverEvent {
    /** Typed hover kind; the mod only uses SHOW_TEXT. */
    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text"); // SHOW_TEXT

        private final String name;

        private Action(String name) { this.name = name; }

        @Override
        public String toString() { return "<action " + name + ">"; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    // Readable getters, not called by the mod: for the test host.
    public Action<?> getAction() { return action; }

    /** The value when this event has the given action, else null. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> a) { return action == a ? (T) value : null; }

    @Override
    public String toString() {
        return "HoverEvent{action=" + action + ", value='" + value + "'}";
    }
}

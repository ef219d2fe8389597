// Stand-in for the game client's mouse and keyboard (not served by any registry): the host's console verbs that act on the client.
package net.minecraft.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.List;
import java.util.Locale;

/**
 * The console verbs of the integrated client: {@code screen}, {@code click N}, {@code click X Y [button]},
 * {@code type N text}, {@code esc}, {@code key NAME}. A frame is drawn before each input, as the game
 * draws between any two inputs; the mouse stays where it last clicked.
 */
public final class ClientConsole {
    private static double mouseX = -1, mouseY = -1;

    private ClientConsole() {}

    /** Runs the line if it is a client verb; false when it is not one. */
    public static boolean run(String line) {
        String[] p = line.trim().split("\\s+", 3);
        Minecraft mc = Minecraft.m_91087_();
        switch (p[0]) {
            case "screen", "click", "type", "esc", "key" -> {}
            default -> { return false; }
        }
        if (mc == null || mc.f_91074_ == null) {
            System.out.println("[client] not connected to a world");
            return true;
        }
        try {
            switch (p[0]) {
                case "screen" -> print(mc);
                case "click" -> click(mc, line.trim().split("\\s+"));
                case "type" -> type(mc, p);
                case "esc" -> esc(mc);
                case "key" -> key(mc, p);
            }
        } catch (NumberFormatException e) {
            System.out.println("[client] usage: screen | click N | click X Y [button] | type N text | esc | key NAME");
        }
        return true;
    }

    /** One render pass of the open screen, recorded. */
    private static GuiGraphics frame(Minecraft mc) {
        GuiGraphics g = new GuiGraphics();
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(g, (int) mouseX, (int) mouseY, 0f);
        return g;
    }

    private static void print(Minecraft mc) {
        Screen s = mc.f_91080_;
        if (s == null) {
            System.out.println("[screen] none open");
            return;
        }
        GuiGraphics g = frame(mc);
        System.out.println("[screen] " + plain(s.getTitle().getString()) + "  (" + s.getClass().getSimpleName()
                + ", " + s.f_96543_ + "x" + s.f_96544_ + ")");
        for (GuiGraphics.Text t : g.texts()) {
            if (!t.text().isBlank()) System.out.printf("  %3d,%-3d %s%n", t.x(), t.y(), plain(t.text()));
        }
        for (GuiGraphics.Item i : g.items()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(i.stack().m_41720_());
            System.out.printf("  %3d,%-3d [item %s x%d]  (click %d %d)%n", i.x(), i.y(), id, i.stack().m_41613_(),
                    i.x() + i.size() / 2, i.y() + i.size() / 2);
        }
        List<AbstractWidget> ws = s.widgets();
        System.out.println(ws.isEmpty() ? "  widgets: none" : "  widgets:");
        for (int n = 0; n < ws.size(); n++) System.out.println("  " + (n + 1) + ". " + describe(ws.get(n), s));
    }

    private static String describe(AbstractWidget w, Screen s) {
        StringBuilder b = new StringBuilder();
        String label = plain(w.getMessage().getString());
        if (w instanceof EditBox e) {
            b.append("edit box ").append(label).append(" = \"").append(e.m_94155_()).append('"');
            if (!e.isEditable()) b.append("  read-only");
        } else {
            b.append(w instanceof Button ? "button " : w.getClass().getSimpleName() + " ").append('[').append(label).append(']');
        }
        if (!w.f_93623_) b.append("  inactive");
        if (!w.f_93624_) b.append("  hidden");
        if (s.m_7222_() == w) b.append("  focused");
        b.append("  at ").append(w.getX()).append(',').append(w.getY()).append(' ').append(w.getWidth()).append('x').append(w.getHeight());
        return b.toString();
    }

    private static AbstractWidget widget(Minecraft mc, String number) {
        Screen s = mc.f_91080_;
        if (s == null) {
            System.out.println("[client] no screen open");
            return null;
        }
        List<AbstractWidget> ws = s.widgets();
        int n = Integer.parseInt(number);
        if (n < 1 || n > ws.size()) {
            System.out.println("[client] no widget " + n + " (the screen has " + ws.size() + ")");
            return null;
        }
        return ws.get(n - 1);
    }

    private static void click(Minecraft mc, String[] a) {
        if (a.length < 2) throw new NumberFormatException();
        frame(mc);
        Screen before = mc.f_91080_;
        if (a.length == 2) {
            AbstractWidget w = widget(mc, a[1]);
            if (w == null) return;
            String what = "[" + plain(w.getMessage().getString()) + "]";
            if (!w.f_93623_ || !w.f_93624_) {
                System.out.println("[client] " + what + " is " + (w.f_93624_ ? "inactive" : "hidden") + ": clicking it does nothing");
                return;
            }
            mouseX = w.getX() + w.getWidth() / 2.0;
            mouseY = w.getY() + w.getHeight() / 2.0;
            System.out.println("[client] click " + what + " at " + (int) mouseX + "," + (int) mouseY);
            // Only a press goes to the screen. The game's mouse handler follows it with
            // mouseReleased when the button comes up, which no verb here sends, so anything that
            // acts on release or drag gets no event.
            before.m_6375_(mouseX, mouseY, 0);
            AbstractWidget hit = before.m_7222_();
            if (mc.f_91080_ == before && hit != null && hit != w)
                System.out.println("[client] (the click landed on [" + plain(hit.getMessage().getString()) + "], which lies over it)");
        } else {
            if (before == null) {
                System.out.println("[client] no screen open");
                return;
            }
            mouseX = Integer.parseInt(a[1]);
            mouseY = Integer.parseInt(a[2]);
            int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
            boolean handled = before.m_6375_(mouseX, mouseY, button);
            System.out.println("[client] click at " + (int) mouseX + "," + (int) mouseY + (button == 0 ? "" : " (button " + button + ")")
                    + (handled ? "" : ": nothing there reacts"));
        }
        after(mc, before);
    }

    private static void type(Minecraft mc, String[] p) {
        if (p.length < 2) throw new NumberFormatException();
        AbstractWidget w = widget(mc, p[1]);
        if (w == null) return;
        if (!(w instanceof EditBox box)) {
            System.out.println("[client] widget " + p[1] + " is not an edit box");
            return;
        }
        String text = p.length > 2 ? p[2] : "";
        frame(mc);
        Screen s = mc.f_91080_;
        mouseX = w.getX() + w.getWidth() / 2.0;
        mouseY = w.getY() + w.getHeight() / 2.0;
        s.m_6375_(mouseX, mouseY, 0); // clicking the box focuses it
        if (s.m_7222_() != box) {
            System.out.println("[client] edit box " + p[1] + " did not take focus" + (box.f_93624_ ? "" : " (hidden)"));
            return;
        }
        s.m_7933_(65, 0, 2); // Ctrl+A: the typing replaces the whole value
        if (text.isEmpty()) s.m_7933_(259, 0, 0); // Backspace
        // Each character goes in through charTyped alone, whereas the game's keyboard sends
        // keyPressed as well for every typed key.
        for (char c : text.toCharArray()) s.m_5534_(c, 0);
        System.out.println("[client] " + plain(box.getMessage().getString()) + " = \"" + box.m_94155_() + "\""
                + (box.isEditable() ? "" : "  (read-only: typing changed nothing)"));
        after(mc, s);
    }

    private static void esc(Minecraft mc) {
        Screen s = mc.f_91080_;
        if (s == null) {
            System.out.println("[client] no screen open");
            return;
        }
        frame(mc);
        // Escape arrives as keyPressed only; the game's keyboard handler also sends keyReleased
        // when the key comes up, which this console never does.
        s.m_7933_(256, 0, 0);
        after(mc, s);
    }

    private static void key(Minecraft mc, String[] p) {
        if (p.length < 2) {
            System.out.println("[client] usage: key NAME; key mappings: " + mappings(mc));
            return;
        }
        String name = p[1];
        KeyMapping named = null;
        for (KeyMapping k : mc.keyMappings()) {
            String n = k.m_90860_();
            if (n.equalsIgnoreCase(name) || n.substring(n.lastIndexOf('.') + 1).equalsIgnoreCase(name)) named = k;
        }
        int code = named != null ? named.keyCode() : keyCode(name);
        if (code < 0) {
            System.out.println("[client] no key mapping or key called " + name + "; key mappings: " + mappings(mc));
            return;
        }
        Screen s = mc.f_91080_;
        if (s != null) { // with a screen open, keys go to the screen
            frame(mc);
            boolean used = s.m_7933_(code, 0, 0);
            System.out.println("[client] key " + keyName(code) + " went to the open screen" + (used ? "" : ", which ignored it"));
            after(mc, s);
            return;
        }
        List<KeyMapping> bound = mc.keyMappings().stream().filter(k -> k.keyCode() == code).toList();
        if (bound.isEmpty()) {
            System.out.println("[client] key " + keyName(code) + " is bound to nothing");
            return;
        }
        bound.forEach(KeyMapping::press);
        // The mapping is down for exactly one tick, however long a real key would be held.
        mc.tick();
        bound.forEach(KeyMapping::release);
        System.out.println("[client] pressed " + keyName(code) + " ("
                + String.join(", ", bound.stream().map(KeyMapping::m_90860_).toList()) + ")");
        after(mc, null);
    }

    private static String mappings(Minecraft mc) {
        if (mc.keyMappings().isEmpty()) return "none registered";
        return String.join(", ", mc.keyMappings().stream().map(k -> k.m_90860_() + " [" + keyName(k.keyCode()) + "]").toList());
    }

    private static void after(Minecraft mc, Screen before) {
        Screen now = mc.f_91080_;
        if (now == before) return;
        System.out.println(now == null ? "[client] screen closed"
                : "[client] screen now: " + plain(now.getTitle().getString()) + "  (" + now.getClass().getSimpleName() + ")");
    }

    /** GLFW key codes by name: letters, digits, enter, escape, tab, backspace, space, f1-f12. */
    static int keyCode(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.length() == 1 && n.charAt(0) >= 'a' && n.charAt(0) <= 'z') return 'A' + (n.charAt(0) - 'a');
        if (n.length() == 1 && Character.isDigit(n.charAt(0))) return n.charAt(0);
        if (n.matches("f([1-9]|1[0-2])")) return 289 + Integer.parseInt(n.substring(1));
        return switch (n) {
            case "enter", "return" -> 257;
            case "escape", "esc" -> 256;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "space" -> 32;
            default -> -1;
        };
    }

    static String keyName(int code) {
        if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') return String.valueOf((char) code);
        if (code >= 290 && code <= 301) return "F" + (code - 289);
        return switch (code) {
            case 257 -> "Enter"; case 256 -> "Escape"; case 258 -> "Tab"; case 259 -> "Backspace"; case 32 -> "Space";
            default -> "key " + code;
        };
    }

    private static String plain(String s) { return s.replaceAll("\u00a7.", ""); }
}

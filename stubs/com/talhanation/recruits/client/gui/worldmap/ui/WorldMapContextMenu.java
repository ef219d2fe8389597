// Stand-in for Recruits' WorldMapContextMenu (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.client.gui.worldmap.ui;

import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The world map's right-click menu: labelled entries, each enabled by a test, running an action on the map screen. */
public class WorldMapContextMenu {
    public record Entry(Component label, BooleanSupplier enabled, Consumer<WorldMapScreen> action, String tag) {}

    private final WorldMapScreen screen;
    private final List<Entry> entries = new ArrayList<>();

    public WorldMapContextMenu(WorldMapScreen screen) {
        this.screen = screen;
        // Stands for village_recruits' WorldMapContextMenuMixin (no Mixin runtime here): what its TAIL inject runs.
        com.example.villagerecruits.client.VRClaimTeleport.install(this, screen);
        com.example.villagerecruits.client.VRMapInteraction.install(this, screen);
    }

    public void addEntry(Component label, BooleanSupplier enabled, Consumer<WorldMapScreen> action, String tag) {
        entries.add(new Entry(label, enabled, action, tag));
    }

    public List<Entry> getEntries() { return entries; }

    /** Clicks the entry with this tag if it is enabled; returns whether it ran. */
    public boolean click(String tag) {
        for (Entry e : entries) {
            if (e.tag().equals(tag) && e.enabled().getAsBoolean()) {
                e.action().accept(screen);
                return true;
            }
        }
        return false;
    }
}

/*
 * Shows the faction's material stock, read from VRClientCache, with a Back button to the screen it
 * was opened from. A C2SRequestMaterials packet goes to the server whenever the button setup runs.
 * The draw method reads VRClientCache.hasMaterials on every frame to choose between a Loading line
 * and the stock rows. So whatever the cache holds when the screen opens, including data from an
 * earlier visit, is shown until it changes.
 */
package com.example.villagerecruits.client;

import com.example.villagerecruits.network.C2SRequestMaterials;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/** Read-only report of the faction's material stock. */
@OnlyIn(Dist.CLIENT)
public class FactionMaterialsScreen extends Screen {

    private final Screen parent;

    public FactionMaterialsScreen(Screen parent) {
        super(Component.m_237113_("Faction Materials"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        VRNetwork.CHANNEL.sendToServer(new C2SRequestMaterials());

        // cx and cy are half of f_96543_ and f_96544_; the button at cx - 80 with width 160 spans
        // cx-80 to cx+80, so it is centred on cx.
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        this.m_142416_(new ExtendedButton(cx - 80, cy + 90, 160, 20,
                Component.m_237113_("Back"), btn -> {
            // Returns to the screen passed to the constructor; nothing happens if f_96541_ is
            // null.
            if (this.f_96541_ != null) this.f_96541_.m_91152_(this.parent);
        }));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(g);

        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 - 80;

        g.m_280137_(this.f_96547_, "Faction Materials", cx, y, 0xFFFFFF);

        // Until hasMaterials is set, only the title and Loading line are drawn; super.m_88315_ is
        // still called before returning so the superclass drawing is not skipped.
        if (!VRClientCache.hasMaterials) {
            g.m_280137_(this.f_96547_, "Loading...", cx, y + 28, 0xAAAAAA);
            super.m_88315_(g, mouseX, mouseY, partialTicks);
            return;
        }

        int cap = VRClientCache.materialCap;
        int row = y + 20;
        // Each drawStock call returns the next row, 11 lower: Wood at y+20, Stone y+31, Sand y+42,
        // Wool y+53, leaving row at y+64.
        row = drawStock(g, cx, row, "Wood", VRClientCache.woodStock, cap);
        row = drawStock(g, cx, row, "Stone", VRClientCache.stoneStock, cap);
        row = drawStock(g, cx, row, "Sand", VRClientCache.sandStock, cap);
        row = drawStock(g, cx, row, "Wool", VRClientCache.woolStock, cap);

        // Adds an 8 pixel gap, so the equipment block starts at y+72 and its entries at y+84, y+95
        // and so on, in the map's iteration order.
        row += 8;
        Map<String, Integer> equipment = VRClientCache.equipmentStock;
        if (equipment.isEmpty()) {
            g.m_280137_(this.f_96547_, "No equipment materials yet", cx, row, 0x888888);
        } else {
            g.m_280137_(this.f_96547_, "Equipment", cx, row, 0xFFD700);
            row += 12;
            for (Map.Entry<String, Integer> entry : equipment.entrySet()) {
                g.m_280137_(this.f_96547_, displayName(entry.getKey()) + ": " + entry.getValue(),
                        cx, row, 0x55CCFF);
                row += 11;
            }
        }

        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    private int drawStock(GuiGraphics g, int cx, int y, String label, int amount, int cap) {
        g.m_280137_(this.f_96547_, label + ": " + amount + " / " + cap, cx, y, 0x55FF55);
        return y + 11;
    }

    /** "recruits:swords" -> "swords". */
    private static String displayName(String key) {
        int idx = key.indexOf(':');
        // Drops everything up to the first colon, so "a:b:c" gives "b:c"; a key with no colon is
        // shown unchanged.
        return idx >= 0 ? key.substring(idx + 1) : key;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

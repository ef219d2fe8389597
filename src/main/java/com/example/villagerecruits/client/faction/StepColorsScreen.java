/*
 * Wizard step 3: two Change buttons cycle draft.teamColor through TEAM_COLORS and draft.unitColor
 * through UNIT_COLORS, and each list begins with null for Auto. The static block fills both lists
 * once, in the order of the ChatFormatting and DyeColor enums, which sets the cycling order. The
 * buttons change the draft without calling m_232761_. Their labels are fixed, while renderStep
 * reads the draft on every frame.
 */
package com.example.villagerecruits.client.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Two colours: the team colour is a chat colour name, the unit colour a dye
 * colour name. Either may be left on Auto (null).
 */
@OnlyIn(Dist.CLIENT)
public class StepColorsScreen extends FactionWizardScreen {

    /** Auto plus every chat colour name. */
    private static final List<String> TEAM_COLORS = new ArrayList<>();
    /** Auto plus every DyeColor name. */
    private static final List<String> UNIT_COLORS = new ArrayList<>();

    static {
        // null comes first, so a null colour shows as Auto and cycling past the last colour
        // returns to Auto.
        TEAM_COLORS.add(null);
        for (ChatFormatting f : ChatFormatting.values())
            if (f.m_126664_()) TEAM_COLORS.add(f.m_126666_().toLowerCase(Locale.ROOT));

        UNIT_COLORS.add(null);
        for (DyeColor d : DyeColor.values()) UNIT_COLORS.add(d.m_41065_());
    }

    public StepColorsScreen(FactionDraft draft) {
        super(draft, "Colours");
    }

    @Override protected int step() { return 3; }

    @Override
    protected String instruction() {
        return "Team colour tints the faction name in chat and on the map. Unit colour tints its soldiers in the field. Leave both on Auto and the mod picks unused ones.";
    }

    @Override protected Screen previousScreen() { return new StepBannerScreen(draft); }
    @Override protected Screen nextScreen() { return new StepStanceScreen(draft); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop();

        this.m_142416_(new ExtendedButton(left + 90, y + 10, 120, 20, Component.m_237113_("Change"),
                b -> draft.teamColor = cycle(TEAM_COLORS, draft.teamColor)));
        this.m_142416_(new ExtendedButton(left + 90, y + 60, 120, 20, Component.m_237113_("Change"),
                b -> draft.unitColor = cycle(UNIT_COLORS, draft.unitColor)));
    }

    private static String cycle(List<String> options, String current) {
        // indexOf also finds null, because null is a list member. A value not in the list gives
        // -1, and (-1 + 1) % size is 0, so an unknown value resets to Auto, just as the last entry
        // wraps to Auto.
        int i = options.indexOf(current);
        return options.get((i + 1) % options.size());
    }

    @Override
    protected void renderStep(GuiGraphics g, int mx, int my, float partialTick) {
        int left = panelLeft();
        int y = contentTop();

        g.m_280488_(f_96547_, "Team colour", left, y + 16, COL_TEXT);
        String team = draft.teamColor;
        if (team == null) {
            g.m_280488_(f_96547_, "Auto", left + 220, y + 16, COL_HINT);
        } else {
            ChatFormatting f = ChatFormatting.m_126657_(team);
            // A name that m_126657_ can't resolve, or a format whose m_126665_ is null, is drawn
            // in COL_TEXT instead.
            int rgb = f != null && f.m_126665_() != null ? f.m_126665_() : COL_TEXT;
            g.m_280488_(f_96547_, team, left + 220, y + 16, rgb);
        }

        g.m_280488_(f_96547_, "Unit colour", left, y + 66, COL_TEXT);
        String unit = draft.unitColor;
        if (unit == null) {
            g.m_280488_(f_96547_, "Auto", left + 220, y + 66, COL_HINT);
        } else {
            // An unrecognised unit name falls back to DyeColor.WHITE for the swatch, while the
            // stored name is still printed beside it.
            DyeColor d = DyeColor.m_41057_(unit, DyeColor.WHITE);
            // Forces the top byte of the m_41071_ value to FF before filling the 12-by-12 swatch.
            g.m_280509_(left + 220, y + 65, left + 232, y + 77, 0xFF000000 | d.m_41071_());
            g.m_280488_(f_96547_, unit, left + 238, y + 66, COL_TEXT);
        }

        g.m_280488_(f_96547_, "Shown in chat, on the map and in /vrspecial list.", left, y + 36, COL_HINT);
        g.m_280488_(f_96547_, "What you see on the soldiers themselves.", left, y + 86, COL_HINT);
    }
}

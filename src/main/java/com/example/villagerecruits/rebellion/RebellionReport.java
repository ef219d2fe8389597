/*
 * Turns a rebellion score and its threshold into a series of chat messages for one player. There
 * is a headline with the total, coloured by whether it reaches the threshold, then one line per
 * pillar with its raw value, its contribution and a detail string. A closing hint names the pillar
 * with the most headroom. Only the hint reads the configured pillar weights; all other figures
 * come straight from the result object.
 */
package com.example.villagerecruits.rebellion;

import com.example.villagerecruits.config.VRConfig;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Chat report shown when a player's rebellion request is declined, e.g. from
 * {@link PlayerRebellionManager#requestRebellion}.
 *
 * The player sees where the village stands on each of the three pillars
 * ({@link RebellionScore}), its strength relative to its enemies, and which
 * lever has the most room left to tip it over the threshold.
 *
 * Pure presentation — never changes any state.
 */
public final class RebellionReport {

    private RebellionReport() {}

    /**
     * Send the diagnostic to the player. Safe to call from any request path;
     * no-ops if the player is null or the result is null.
     */
    public static void send(ServerPlayer player, RebellionScore.Result score,
                            double threshold, String villageName) {
        if (player == null || score == null) return;

        // The comparison uses greater-or-equal, so a total exactly at the threshold counts as
        // enough. For example, a threshold of 0.60 and a total of 0.45 give the gap text "0.15
        // short".
        boolean enough = score.total >= threshold;
        String gap = enough
                ? "enough to rise"
                : fmt(threshold - score.total) + " short";

        // Each coloured part is appended into a single chat message, so one row arrives as one
        // message rather than several.
        player.m_213846_(line(
                Component.m_237113_("Discontent in " + villageName + ": ").m_130940_(ChatFormatting.GRAY),
                Component.m_237113_(fmt(score.total)).m_130940_(enough ? ChatFormatting.GREEN : ChatFormatting.RED),
                Component.m_237113_(" of " + fmt(threshold) + " needed ").m_130940_(ChatFormatting.GRAY),
                Component.m_237113_("(" + gap + ")").m_130940_(ChatFormatting.DARK_GRAY)));

        factor(player, "Poverty & supplies", score.poverty,
                score.povertyContribution(), povertyDetail(score));
        factor(player, "Losing our wars", score.war,
                score.warContribution(), warDetail(score));
        factor(player, "Exposed frontier", score.frontier,
                score.frontierContribution(), frontierDetail(score));

        player.m_213846_(line(
                Component.m_237113_("Most room to grow: ").m_130940_(ChatFormatting.GRAY),
                Component.m_237113_(mostRoom(score)).m_130940_(ChatFormatting.WHITE)));

        // The offline note is sent as its own message after the hint, and only when the result
        // reports no awake garrison nearby.
        if (score.isOffline()) {
            player.m_213846_(Component.m_237113_(
                    "  (None of the garrison is awake nearby — judged on the faction's coffers and food stores alone.)")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    private static void factor(ServerPlayer player, String name, double raw,
                               double contribution, String detail) {
        // The contribution is drawn in green only when it is strictly positive; a zero
        // contribution stays dark grey, so idle pillars fade out.
        player.m_213846_(line(
                Component.m_237113_("  " + pad(name, 20)).m_130940_(ChatFormatting.WHITE),
                Component.m_237113_(fmt(raw) + " -> ").m_130940_(ChatFormatting.DARK_GRAY),
                Component.m_237113_("+" + fmt(contribution)).m_130940_(
                        contribution > 0 ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY),
                Component.m_237113_("  " + detail).m_130940_(ChatFormatting.GRAY)));
    }

    private static String povertyDetail(RebellionScore.Result s) {
        StringBuilder sb = new StringBuilder();
        sb.append("treasury ").append(s.treasury).append("/").append(s.reserve);
        // When offline, the faction's food stores replace the per-soldier figures. When online, a
        // negative average armour or rations value drops that part entirely.
        if (s.isOffline()) {
            sb.append(" · food stores ").append(s.foodStock).append("/").append(s.foodNeed);
        } else {
            if (s.avgArmor >= 0) sb.append(" · armour ").append(fmt1(s.avgArmor)).append("/20");
            if (s.avgFood >= 0) sb.append(" · rations ").append(fmt1(s.avgFood)).append("/100");
        }
        return sb.toString();
    }

    private static String warDetail(RebellionScore.Result s) {
        // Zero or fewer enemies short-circuits to "at peace", so threat and strength are not shown
        // in that case.
        if (s.enemies <= 0) return "at peace";
        return s.enemies + (s.enemies == 1 ? " enemy" : " enemies")
                + " · hostile pressure " + fmt1(s.threat)
                + " vs our " + fmt1(s.ownStrength);
    }

    private static String frontierDetail(RebellionScore.Result s) {
        // The radius is truncated to an integer for display, so 48.7 would be shown as 48.
        if (s.enemyLocal <= 0.0) {
            return "no enemy village within " + (int) s.localRadius + " blocks";
        }
        return "enemy strength " + fmt1(s.enemyLocal) + " vs our " + fmt1(s.ownLocal)
                + " within " + (int) s.localRadius + " blocks";
    }

    /** The single factor with the most room left, and how much score it holds. */
    private static String mostRoom(RebellionScore.Result s) {
        double wP = VRConfig.COMMON.REBELLION_WEIGHT_POVERTY.get();
        double wW = VRConfig.COMMON.REBELLION_WEIGHT_WAR.get();
        double wF = VRConfig.COMMON.REBELLION_WEIGHT_FRONTIER.get();
        // Room is the weight minus the current contribution. For example, a poverty weight of 0.40
        // with a contribution of 0.10 leaves 0.30 still to gain.
        double roomP = wP - s.povertyContribution();
        double roomW = wW - s.warContribution();
        double roomF = wF - s.frontierContribution();

        // Because each test uses greater-or-equal in a fixed order, ties go to poverty first, then
        // war, and only otherwise to frontier.
        if (roomP >= roomW && roomP >= roomF) {
            return "Poverty & supplies (+" + fmt(roomP) + " if the treasury empties"
                    + (s.isOffline() ? " or the food stores run out)"
                                     : " or the men go unarmoured and hungry)");
        }
        if (roomW >= roomP && roomW >= roomF) {
            return "Losing our wars (+" + fmt(roomW) + " if we make more enemies or start losing to them)";
        }
        return "Exposed frontier (+" + fmt(roomF) + " if enemy villages mass nearby while this garrison stays thin)";
    }

    private static Component line(Component... parts) {
        // Builds one mutable component and appends the parts in argument order, so each part keeps
        // its own colour.
        MutableComponent out = Component.m_237119_();
        for (Component c : parts) out.m_7220_(c);
        return out;
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot whatever the server locale. fmt gives two
     * decimals and fmt1 gives one.
     */
    private static String fmt(double v)  { return String.format(Locale.ROOT, "%.2f", v); }
    private static String fmt1(double v) { return String.format(Locale.ROOT, "%.1f", v); }

    /** Right-pad to a fixed column so the factor names line up in chat. */
    private static String pad(String s, int width) {
        // Longer strings are returned unchanged, not cut. "Poverty & supplies" is 18 characters,
        // so it gets 2 spaces to reach a width of 20.
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < width) sb.append(' ');
        return sb.toString();
    }
}

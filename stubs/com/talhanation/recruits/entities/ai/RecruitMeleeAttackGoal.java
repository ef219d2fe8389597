// Stand-in for Recruits' attack goals (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities.ai;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.CrossbowItem;

import java.util.EnumSet;

/**
 * Fights the recruit's target: closes in and strikes (every second, within 2 blocks); a ranged recruit with its
 * bow or crossbow shoots instead from up to 16 blocks away when it sees the target (every 2 seconds).
 */
public class RecruitMeleeAttackGoal extends Goal {
    private final AbstractRecruitEntity recruit;
    private int cooldown;

    public RecruitMeleeAttackGoal(AbstractRecruitEntity recruit) {
        this.recruit = recruit;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() { // canUse
        LivingEntity t = recruit.m_5448_();
        return t != null && t.m_6084_() && recruit.isHostileTo(t);
    }

    @Override
    public void m_8056_() { cooldown = 0; } // start

    @Override
    public void m_8041_() { recruit.m_21573_().m_26573_(); } // stop

    @Override
    public boolean m_183429_() { return true; } // requiresUpdateEveryTick

    @Override
    public void m_8037_() { // tick
        LivingEntity target = recruit.m_5448_();
        if (target == null) return;
        recruit.m_21563_().m_24960_(target, 30f, 30f);
        if (cooldown > 0) cooldown--;
        double d2 = recruit.m_20280_(target);
        boolean sees = recruit.m_21574_().m_148306_(target);
        if (recruit.isRangedAttacker() && d2 > 2 * 2 && d2 <= 16 * 16 && sees) {
            recruit.m_21573_().m_26573_();
            if (cooldown == 0) {
                boolean crossbow = recruit.m_21205_().m_41720_() instanceof CrossbowItem;
                recruit.m_6674_(InteractionHand.MAIN_HAND);
                target.m_6469_(recruit.m_9236_().damageSources().mobProjectile(recruit, recruit), crossbow ? 7f : 5f);
                cooldown = crossbow ? 50 : 40;
            }
            return;
        }
        if (d2 <= 2 * 2) {
            if (cooldown == 0) {
                recruit.m_6674_(InteractionHand.MAIN_HAND);
                recruit.m_7327_(target);
                cooldown = 20;
            }
        } else if (recruit.m_21573_().m_26571_() || recruit.f_19797_ % 10 == 0) {
            recruit.m_21573_().m_5624_(target, recruit.moveSpeed * 1.15);
        }
    }
}

// Stand-in for Minecraft's Villager (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import java.util.Set;

/** minecraft:villager: picks up food it walks over into its inventory. */
public class Villager extends AbstractVillager {
    private static final Set<Item> WANTED = Set.of(Items.f_42406_, Items.f_42619_, Items.f_42620_);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        m_21553_(true);
    }

    @Override
    protected void defineAttributes() {
        setBaseAttribute(Attributes.f_22279_, 0.5);
        setBaseAttribute(Attributes.f_22277_, 48);
    }

    @Override
    public boolean m_7243_(ItemStack stack) { return WANTED.contains(stack.m_41720_()); } // wantsToPickUp

    @Override
    protected void m_7581_(ItemEntity entity) { // pickUpItem
        ItemStack rest = m_35311_().m_19173_(entity.m_32055_());
        if (rest.m_41619_()) entity.m_146870_();
        else entity.m_32045_(rest);
    }
}

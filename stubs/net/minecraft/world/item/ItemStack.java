// Stand-in for Minecraft's ItemStack (not served by any registry): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.Objects;
import java.util.function.Consumer;

/** A count of one item, with optional NBT (wear is kept in the tag's "Damage", enchantments in "Enchantments"). */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0); // EMPTY

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() { // isEmpty
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; } // getItem

    public boolean m_150930_(Item other) { return m_41720_() == other; } // is

    public int m_41613_() { return m_41619_() ? 0 : count; } // getCount

    public void m_41764_(int count) { this.count = count; } // setCount

    public void m_41769_(int n) { m_41764_(count + n); } // grow

    public void m_41774_(int n) { m_41769_(-n); } // shrink

    public int m_41741_() { return m_41720_().m_41459_(); } // getMaxStackSize

    public ItemStack m_41777_() { // copy
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) { // isSameItemSameTags
        if (!a.m_150930_(b.m_41720_())) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    // ---- NBT ----

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128431_().isEmpty(); } // hasTag

    public CompoundTag m_41783_() { return tag; } // getTag

    public CompoundTag m_41784_() { // getOrCreateTag
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag tag) { this.tag = tag; } // setTag

    public CompoundTag m_41698_(String key) { // getOrCreateTagElement
        if (tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND)) return tag.m_128469_(key);
        CompoundTag element = new CompoundTag();
        m_41784_().m_128365_(key, element);
        return element;
    }

    public CompoundTag m_41737_(String key) { // getTagElement
        return tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND) ? tag.m_128469_(key) : null;
    }

    public CompoundTag m_41739_(CompoundTag out) { // save
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int here and read back with getInt in m_41712_; Minecraft stores
        // and reads it as a byte.
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) { // of
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", Tag.TAG_COMPOUND)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    // ---- wear ----

    public int m_41776_() { return m_41720_().m_41462_(); } // getMaxDamage

    /**
     * Unlike Minecraft, a stack whose tag sets Unbreakable still counts as damageable in this
     * stub.
     */
    public boolean m_41763_() { return !m_41619_() && m_41776_() > 0; } // isDamageableItem

    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); } // getDamageValue

    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); } // setDamageValue

    public <T extends LivingEntity> void m_41622_(int amount, T user, Consumer<T> onBroken) { // hurtAndBreak
        // Every point of amount is applied: this stub skips the Unbreaking chance to avoid wear
        // and does not spare creative players, both of which Minecraft's hurtAndBreak does.
        if (!m_41763_()) return;
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBroken.accept(user);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // ---- enchantments ----

    public void m_41663_(Enchantment enchantment, int level) { // enchant
        ListTag list = m_41784_().m_128437_("Enchantments", Tag.TAG_COMPOUND);
        if (!tag.m_128441_("Enchantments")) tag.m_128365_("Enchantments", list);
        CompoundTag entry = new CompoundTag();
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        entry.m_128359_("id", String.valueOf(id));
        // The level is stored as an int and read back unclamped; Minecraft writes it as a short
        // and clamps levels it reads to 0-255.
        entry.m_128405_("lvl", level);
        list.add(entry);
    }

    /** Level of the enchantment on this stack, 0 if absent. */
    public int getEnchantmentLevel(Enchantment enchantment) {
        if (tag == null) return 0;
        String id = String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(enchantment));
        ListTag list = tag.m_128437_("Enchantments", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.m_128728_(i).m_128461_("id"))) return list.m_128728_(i).m_128451_("lvl");
        }
        return 0;
    }

    public Component m_41786_() { return m_41720_().m_7626_(this); } // getHoverName

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}

package com.example.villagerecruits.client.structure;

import com.example.villagerecruits.network.S2CStructureEditorData;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** What the author has chosen so far, held on the client while the wizard is open. */
@OnlyIn(Dist.CLIENT)
public final class StructureDraft {

    /** Empty for a brand new building. Otherwise the id being edited. */
    public String id = "";
    public String type = "house";
    /** Only meaningful when {@link #type} is "production". */
    public String subtype = "lumber";

    /** Insertion-ordered so the review screen reads the categories the way they were added. */
    public final Set<String> categories = new LinkedHashSet<>();

    /** Re-capture the blocks from the current selection on save. Off when editing keeps them. */
    public boolean capture = true;

    /** True when editing an existing building; its id can then not be changed. */
    public boolean existing = false;

    /**
     * Drafts are only made through blank() or of().
     */
    private StructureDraft() {}

    /** A new building. Starts with every village type. */
    public static StructureDraft blank() {
        StructureDraft d = new StructureDraft();
        // Starting with all five categories reads the same as starting with none.
        d.categories.addAll(InGameStructurePack.CATEGORIES);
        return d;
    }

    /** Editing an existing building keeps its type and categories and leaves its blocks alone. */
    public static StructureDraft of(S2CStructureEditorData.Entry entry) {
        StructureDraft d = new StructureDraft();
        d.id = entry.id();
        d.type = entry.type();
        // A missing or empty subtype keeps the default "lumber".
        if (entry.subtype() != null && !entry.subtype().isEmpty()) d.subtype = entry.subtype();
        d.categories.addAll(entry.categories());
        // With capture off, saving keeps the stored blocks unless the author switches it on in
        // step 2.
        d.capture = false;
        d.existing = true;
        return d;
    }

    public boolean isTower() {
        return InGameStructurePack.isTower(type);
    }

    public boolean isProduction() {
        return InGameStructurePack.isProduction(type);
    }

    /** The subtype actually sent to the server. Irrelevant for everything but a production. */
    public String subtypeOrEmpty() {
        return isProduction() ? subtype : "";
    }

    public List<String> categoryList() {
        // This returns a new list each call, in insertion order.
        return new ArrayList<>(categories);
    }

    public void toggle(String category) {
        // remove returns false when the category is absent, so one call either adds or removes it.
        if (!categories.remove(category)) categories.add(category);
    }
}

package com.example.villagerecruits.util;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.workers.entities.workarea.AbstractWorkAreaEntity;

/** Work areas laid out by a village for its own workers, which players may not edit. */
public final class VillageWorkAreas {

    /** Persistent-data flag set on a work area once it is known to be the village's. */
    public static final String VILLAGE_AREA_KEY = "VR_VillageArea";

    private VillageWorkAreas() {}

    /** True for an area owned by the village (or by a village team); marks it so the answer sticks. */
    public static boolean isVillageArea(AbstractWorkAreaEntity area) {
        if (area.getPersistentData().m_128471_(VILLAGE_AREA_KEY)) return true;
        boolean village = VillageFactionManager.FAKE_OWNER.equals(area.getPlayerUUID())
                || (area.getPlayerUUID() == null && area.getTeamStringID() != null && area.getTeamStringID().startsWith("village_"));
        if (village) area.getPersistentData().m_128379_(VILLAGE_AREA_KEY, true);
        return village;
    }
}

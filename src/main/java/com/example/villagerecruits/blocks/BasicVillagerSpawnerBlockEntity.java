package com.example.villagerecruits.blocks;

/** The villager spawner block's switch: {@code /vr disable_spawner|enable_spawner} turns every spawner off or on. */
public class BasicVillagerSpawnerBlockEntity {
    public static boolean DISABLE_SPAWNER = false;
}

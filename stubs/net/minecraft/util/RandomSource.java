// Stand-in for Minecraft's RandomSource (not served by any registry): only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int m_188503_(int bound); // nextInt
    long m_188505_();         // nextLong
    float m_188501_();        // nextFloat
    double m_188500_();       // nextDouble
    void m_188584_(long seed); // setSeed (only the tests call it, to fix a chance layout)

    /** For the stand-ins that hand out a RandomSource (Level.random, LivingEntity.getRandom). */
    static RandomSource m_216327_() { // create
        Random r = new Random();
        return new RandomSource() {
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public long m_188505_() { return r.nextLong(); }
            public float m_188501_() { return r.nextFloat(); }
            public double m_188500_() { return r.nextDouble(); }
            public void m_188584_(long seed) { r.setSeed(seed); }
        };
    }
}

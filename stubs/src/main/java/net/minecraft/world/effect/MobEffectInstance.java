/*
 * Stand-in for the game's MobEffectInstance: a named effect with its ticks left and amplifier.
 */
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final String name;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(String name, int duration, int amplifier) {
        this.name = name;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        return --duration > 0;
    }
}

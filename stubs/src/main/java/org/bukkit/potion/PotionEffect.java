// Stand-in for Paper 1.21.10's org.bukkit.potion.PotionEffect: only the members this plugin (or its stand-in server) uses.
package org.bukkit.potion;

public final class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    /**
     * The ambient, particles and icon flags are dropped here, while Paper's PotionEffect keeps
     * them and hands them back through getters.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles,
                        boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    @Override public String toString() { return type.getKey().getKey() + ":" + duration + "t*" + amplifier; }
}

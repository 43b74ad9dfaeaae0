// Stand-in for Minecraft's options: the settings the mod reads and the dev tools set.
package net.minecraft.client;

/**
 * Values start at fixed defaults and are never loaded or saved, unlike the game's Options, which
 * reads and writes its options file.
 */
public class Options {
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<InactivityFpsLimit> inactivityFpsLimit = new OptionInstance<>(InactivityFpsLimit.AFK);
    /** Seconds a newly compiled section takes to fade in. */
    private final OptionInstance<Double> chunkSectionFadeInTime = new OptionInstance<>(0.75);
    private final OptionInstance<Boolean> improvedTransparency = new OptionInstance<>(false);
    public boolean pauseOnLostFocus = true;

    public OptionInstance<Boolean> entityShadows() {
        return entityShadows;
    }

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public OptionInstance<Boolean> enableVsync() {
        return enableVsync;
    }

    public OptionInstance<InactivityFpsLimit> inactivityFpsLimit() {
        return inactivityFpsLimit;
    }

    public OptionInstance<Boolean> improvedTransparency() {
        return improvedTransparency;
    }

    public OptionInstance<Double> chunkSectionFadeInTime() {
        return chunkSectionFadeInTime;
    }
}

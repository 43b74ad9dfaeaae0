/*
 * Builds a NeoForge config spec once, in a static initializer, with three values: a master switch
 * for cached drawing, a toggle for the custom loading-screen picture, and that screen's background
 * colour as a hex string.
 */
package dev.drarivan.cryolite.core;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The handful of settings worth exposing. */
public final class CryoliteConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue SPLASH;
    public static final ModConfigSpec.ConfigValue<String> SPLASH_BACKGROUND;

    static {
        // Each define registers its key on this builder in call order, so every value must be
        // defined before build is called.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ENABLED = b
                .comment("Draw unchanging block entities and entities from a cache."
                        + " Changes nothing visible, only saves time.")
                .translation("cryolite.configuration.enabled")
                .define("enabled", true);
        SPLASH = b
                .comment("Show Cryolite's own picture on the loading screen instead of the Mojang logo. "
                        + "Put your own picture at config/cryolite/splash.png (PNG only) to replace it.")
                .translation("cryolite.configuration.splash")
                .define("splash", true);
        SPLASH_BACKGROUND = b
                .comment("Background colour of the loading screen (hex, e.g. #050B14); should match the edges of the picture.")
                .translation("cryolite.configuration.splashBackground")
                .define("splashBackground", "#050B14");
        // The value handles above can be read only once this spec has been registered and loaded.
        SPEC = b.build();
    }

    /**
     * Only static members are used, so no instance is ever made.
     */
    private CryoliteConfig() {
    }
}

/*
 * Checks the mod as the host loads it: the config file and its reloads, the on and off commands,
 * render scale, the debug switches, the types and stats reports, the F3 line, the loading-screen
 * picture and the built-in fog pack. One host session serves every test. @BeforeAll writes a
 * config with the mod off and a background of its own, then starts the host and records whether
 * the mod came up enabled. It then rewrites the file to switch the mod on and reloads it. Tests
 * that change shared switches such as scale, shaders or the capture budget put them back in
 * finally blocks, so later tests see the defaults.
 */
package dev.drarivan.cryolite;

import static dev.drarivan.cryolite.Host.OUT;
import static dev.drarivan.cryolite.Host.assertFrame;
import static dev.drarivan.cryolite.Host.entry;
import static dev.drarivan.cryolite.Host.frames;
import static dev.drarivan.cryolite.Host.framesUntil;
import static dev.drarivan.cryolite.Host.mc;
import static dev.drarivan.cryolite.Host.newLevel;
import static dev.drarivan.cryolite.Host.run;
import static dev.drarivan.cryolite.Host.spawn;
import static dev.drarivan.cryolite.Host.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.drarivan.cryolite.core.Cryolite;
import dev.drarivan.cryolite.core.CryoliteConfig;
import dev.drarivan.cryolite.core.FrozenEntry;
import dev.drarivan.cryolite.core.WorkTimer;
import dev.drarivan.cryolite.render.FrozenSubmit;
import dev.drarivan.cryolite.scale.RenderScale;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod as the host loads it: config, commands, F3 line, loading screen, pack, caches. */
class CryoliteModTest {
    /**
     * Read one frame after start, before the config is switched on; only the config test reads it.
     */
    private static boolean enabledAfterStart;

    /** The config file is laid out before the start with the mod off and a background of its own; then switched on. */
    @BeforeAll
    static void startHost() throws Exception {
        Host.cleanGameDirectory();
        Path file = Path.of("config", "cryolite-client.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "enabled = false\nsplash = true\nsplashBackground = \"#102030\"\n");
        start();
        frames(1);
        enabledAfterStart = Cryolite.enabled;
        // Only the enabled line is replaced, so the splash and background settings stay. The
        // config command then reloads the file, and one frame runs.
        Files.writeString(file, Files.readString(file).replace("enabled = false", "enabled = true"));
        run("config", "frames 1");
    }

    private static ModContainer container() {
        // Takes the first mod registered with the host, which the tests treat as Cryolite's
        // container.
        return start().mods.keySet().iterator().next();
    }

    @Test
    void modLoadsWithConfigScreenAndListenersOnBothBuses() {
        assertTrue(OUT.contains("[INFO] Cryolite loaded (enabled)"));
        // The container's first config must be the very spec instance Cryolite exposes.
        assertSame(CryoliteConfig.SPEC, container().getConfigs().getFirst().getSpec());
        // The mods screen lists the three options with the values from the config file, including
        // the custom background.
        assertEquals(List.of("[screen] Cache unchanging objects = true", "[screen] Loading screen picture = true",
                "[screen] Loading screen background = #102030"), run("mods"));
        // Mod bus: the config was loaded; game bus: the feature renderer joined the frame's renderers.
        assertTrue(CryoliteConfig.SPLASH.get());
        assertNotNull(mc().gameRenderer.featureRenderers().get(FrozenSubmit.TYPE));
    }

    @Test
    void configFileIsLoadedAtStartAndItsReloadSwitchesTheModOff() throws Exception {
        // The mod was off right after start, which shows the file written before start was read.
        assertFalse(enabledAfterStart);
        Path file = Path.of("config", "cryolite-client.toml");
        String text = Files.readString(file);
        // The original text is written back in finally, so a failed assertion cannot leave the mod
        // off for the tests that follow.
        try {
            Files.writeString(file, text.replace("enabled = true", "enabled = false"));
            run("config", "frames 1");
            assertFalse(Cryolite.enabled);
        } finally {
            Files.writeString(file, text);
            run("config", "frames 1");
        }
        assertTrue(Cryolite.enabled);
    }

    @Test
    void cachesAreDroppedOnReloadShaderPackPipelineTransparencyAndLogout() {
        newLevel();
        Entity stand = spawn("armor_stand 2 64 6");
        run("place sign 3 64 5");
        frames(60);
        try {
            // Each change must drop the caches within one frame and send the frozen stand back to
            // NEW; 60 frames then refreeze it before the next change. Because shaders on appears
            // twice, repeating the same change must also drop the caches.
            for (String change : new String[] {"reload", "shaders on", "shaders on", "transparency on", "shaders off"}) {
                assertEquals(FrozenEntry.State.FROZEN, entry(stand).state);
                run(change);
                assertTrue(run("frames 1").stream().anyMatch(l -> l.contains("[CRYOLITE] caches dropped")));
                assertEquals(FrozenEntry.State.NEW, entry(stand).state);
                frames(60);
            }
            // Refrozen under improved transparency, the sign's translucent region draw goes through the OIT stage.
            assertFrame(frames(1), "Cryolite region: 2 draws, 12 quads", "oit draws 1");
        } finally {
            // Both switches are reset even when an assertion fails.
            run("shaders off", "transparency off");
        }
        run("logout");
        // After logout the stats report no frozen and no pending entities.
        assertTrue(Cryolite.stats().contains("entities[frozen=0 pending=0"));
        run("login");
    }

    @Test
    void onAndOffSwitchTheCache() {
        newLevel();
        spawn("armor_stand 2 64 6");
        frames(60);
        // The off command answers with a single chat line. The stand is then drawn live, and no
        // region draws remain.
        assertEquals(List.of("[chat] Cryolite aus"), run("/cryolite off").stream().filter(l -> l.startsWith("[chat]")).toList());
        assertFrame(frames(60), ": entities live 1 markers 0,", "draws []");
        run("/cryolite on");
        // Switching back on refreezes it into one marker with a single 6-quad region draw.
        assertFrame(frames(60), ": entities live 0 markers 1,", "Cryolite region: 1 draw, 6 quads");
    }

    @Test
    void scaleRendersSmallThenUpscalesAndRejectsOutOfRange() {
        newLevel();
        try {
            run("/cryolite scale 1.5");
            // At scale 1.5 the 854x480 target shrinks to 569x320 (854 / 1.5 = 569.3, 480 / 1.5 =
            // 320), and two upscale passes run.
            assertFrame(frames(1), "level target 569x320, passes Cryolite EASU, Cryolite RCAS");
            // The value 5 is out of range and is rejected, and the earlier 1.5 is kept.
            assertTrue(run("/cryolite scale 5").contains("[chat] Expected a number from 1.0 to 3.0, found 5.0"));
            assertEquals(1.5, RenderScale.scale);
            run("/cryolite scale 3");
            // At 3, 854 / 3 = 284.7 becomes 285 and 480 / 3 gives 160. Together with 569.3
            // becoming 569, this fits rounding to the nearest whole number.
            assertFrame(frames(1), "level target 285x160, passes");
            run("/cryolite scale off");
            // Off restores the full target, and no upscale passes are listed.
            String frame = frames(1);
            assertFrame(frame, "level target 854x480");
            assertFalse(frame.contains("passes"));
        } finally {
            run("/cryolite scale off");
        }
    }

    @Test
    void scaleStaysOffWhileAShaderPackIsInUse() {
        newLevel();
        try {
            // Scale 2 is set but has no effect while shaders run, so the target stays full size
            // and no EASU pass appears.
            run("/cryolite scale 2", "shaders on");
            String frame = frames(1);
            assertFrame(frame, "level target 854x480");
            assertFalse(frame.contains("EASU"));
        } finally {
            run("shaders off", "/cryolite scale off");
        }
    }

    @Test
    void debugBudgetAndSortSetTheirSwitches() {
        try {
            // The value 25 is a percentage stored as the share 0.25. The value 60 lies outside 1
            // to 50 and leaves the share unchanged.
            run("/cryolite debug budget 25");
            assertEquals(0.25, WorkTimer.budgetShare);
            assertTrue(run("/cryolite debug budget 60").getLast().startsWith("[chat] Expected a whole number from 1 to 50"));
            assertEquals(0.25, WorkTimer.budgetShare);
            run("/cryolite debug sort off");
            assertTrue(Cryolite.debugNoSort);
            run("/cryolite debug sort on");
            assertFalse(Cryolite.debugNoSort);
        } finally {
            // The share is restored to 0.10 by hand, because the command is not used to reset it.
            WorkTimer.budgetShare = 0.10;
        }
    }

    @Test
    void liveTypesAndStatsReport() {
        newLevel();
        spawn("armor_stand 2 64 6");
        spawn("zombie 0 64 8");
        frames(60);
        // In the armor_stand row, only the F count is 1, for the single stand.
        assertTrue(run("/cryolite types").contains("[chat] armor_stand N=0 C=0 F=1 A=0 U=0 | "));
        assertTrue(run("/cryolite stats").stream().anyMatch(l -> l.startsWith("[chat] Cryolite: enabled=true")
                && l.contains("entities[frozen=1 pending=0")));
        run("/cryolite live", "frames 2");
        // The report comes from another thread after its pause.
        framesUntil("[chat] Cryolite live: ");
        // The zombie appears in the live report as excluded.
        assertTrue(OUT.contains("[chat] Cryolite live: zombie/excluded=1"));
    }

    @Test
    void debugLineIsSwitchedOnByTheFirstTickAndShowsTheCounts() {
        // The F3 entry is already in the overlay and its marker file exists, without any test
        // switching them on.
        assertEquals(DebugScreenEntryStatus.IN_OVERLAY,
                mc().debugEntries.getStatus(Identifier.fromNamespaceAndPath("cryolite", "stats")));
        assertTrue(Files.exists(Path.of("config", "cryolite-f3-line-enabled")));
        assertTrue(run("f3").getFirst().startsWith("[f3] Cryolite: frozen "));
    }

    @Test
    void loadingScreenShowsTheBundledPictureOnItsBackground() {
        // The bundled 320x180 picture is stretched over the same 427x240 area as the fill, which
        // uses the #102030 colour from the config.
        assertEquals(List.of("[gui] fill 0 0 427 240 #FF102030",
                "[gui] blit cryolite:splash at 0 0 size 427x240 from 0.0 0.0 size 320x180 of 320x180 #FFFFFFFF"),
                run("loading").stream().filter(l -> l.startsWith("[gui]")).toList());
    }

    @Test
    void fogPackIsBuiltInAlwaysActiveOnTop() {
        // The first pack finder registered with the host must be the fog pack: built in, always
        // active and placed on top, with its pack.mcmeta on the classpath.
        AddPackFindersEvent.PackFinder finder = start().packs.getFirst();
        assertEquals(Identifier.fromNamespaceAndPath("cryolite", "resourcepacks/cryolite_fog"), finder.packLocation());
        assertEquals(List.of(PackType.CLIENT_RESOURCES, "Cryolite fog", PackSource.BUILT_IN, true, Pack.Position.TOP),
                List.of(finder.packType(), finder.title().getString(), finder.source(), finder.alwaysActive(),
                        finder.position()));
        assertNotNull(getClass().getClassLoader().getResource("resourcepacks/cryolite_fog/pack.mcmeta"));
    }
}

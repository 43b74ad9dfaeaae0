/*
 * Prepares the game directory and two system properties once, then checks how the mod treats them:
 * the disable property against an enabled config, an F3 marker file, the player's own splash
 * picture with a bad background colour, and a dev-tools command file. Everything must be in place
 * before start(), because Host starts the session only on its first call. All tests share that
 * session and the OUT list, so the test that changes game state restores it in a finally block.
 */
package dev.drarivan.cryolite;

import static dev.drarivan.cryolite.Host.OUT;
import static dev.drarivan.cryolite.Host.assertFrame;
import static dev.drarivan.cryolite.Host.frames;
import static dev.drarivan.cryolite.Host.framesUntil;
import static dev.drarivan.cryolite.Host.mc;
import static dev.drarivan.cryolite.Host.run;
import static dev.drarivan.cryolite.Host.spawn;
import static dev.drarivan.cryolite.Host.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.drarivan.cryolite.core.Cryolite;
import dev.drarivan.cryolite.core.CryoliteConfig;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A game directory laid out before the start: -Dcryolite.disable and -Dcryolite.devtools, an F3
 * marker file, a picture of the player's own and a config file with a bad background colour.
 */
class PreparedGameTest {
    @BeforeAll
    static void startHost() throws Exception {
        // Clears config, devtools and screenshots first, so files left in this working directory
        // by an earlier run cannot mix with the ones laid here.
        Host.cleanGameDirectory();
        // Both properties are set before start(); the loaded line checked below names the disable
        // property as the reason the mod is off.
        System.setProperty("cryolite.disable", "true");
        System.setProperty("cryolite.devtools", "true");
        Files.createDirectories(Path.of("config", "cryolite"));
        // An empty file; its presence alone is expected to keep the F3 stats entry at NEVER.
        Files.writeString(Path.of("config", "cryolite-f3-line-enabled"), "");
        // A new TYPE_INT_RGB image is all black; its 64x32 size fixes the crop worked out in the
        // splash test.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png",
                Path.of("config", "cryolite", "splash.png").toFile());
        // The config asks for the mod to be on, and its background is no colour, so the splash
        // test expects the fallback fill #FF050B14.
        Files.writeString(Path.of("config", "cryolite-client.toml"),
                "enabled = true\nsplash = true\nsplashBackground = \"not a colour\"\n");
        start();
    }

    @Test
    void disablePropertyOverridesTheConfig() {
        assertTrue(OUT.contains("[INFO] Cryolite loaded (disabled by -Dcryolite.disable)"));
        // The config value still reads true; only the property keeps the mod off.
        assertTrue(CryoliteConfig.ENABLED.get());
        run("config");
        spawn("armor_stand 2 64 6");
        // With the mod off, after 60 frames the stand is counted live, nothing is a marker and no
        // draw is listed.
        assertFrame(frames(60), ": entities live 1 markers 0,", "draws []");
        assertFalse(Cryolite.enabled);
    }

    @Test
    void debugLineIsNotSwitchedOnWhenTheMarkerFileExists() {
        // A frame is played before reading the status, so a change made during frames would
        // already show.
        frames(1);
        assertEquals(DebugScreenEntryStatus.NEVER,
                mc().debugEntries.getStatus(Identifier.fromNamespaceAndPath("cryolite", "stats")));
    }

    /**
     * 7.5 is the larger of 240/32 and 427/64 (about 6.67), so the height fills the screen and the
     * width is cropped; 427 / 7.5 is about 56.9, shown as 57.
     */
    @Test
    void ownPictureIsPreferredCroppedAndABadBackgroundFallsBack() {
        // 427x240 from 64x32 scales by 7.5: the source is 57x32, cut 3.5 pixels on each side.
        assertEquals(List.of("[gui] fill 0 0 427 240 #FF050B14",
                "[gui] blit cryolite:splash at 0 0 size 427x240 from 3.5 0.0 size 57x32 of 64x32 #FFFFFFFF"),
                run("loading").stream().filter(l -> l.startsWith("[gui]")).toList());
    }

    @Test
    void devToolsRunEveryLineOfTheCommandFileAndDeleteIt() throws Exception {
        Path commands = Path.of("devtools", "cmd.txt");
        Files.createDirectories(commands.getParent());
        Entity stand = spawn("armor_stand 2 64 6");
        // An empty line and fractional waits are part of the file, so every one of them must be
        // run or skipped without stopping the rest.
        Files.write(commands, List.of("f3 on", "hud off", "chunks", "shot devshot", "look 90 10", "uncap",
                "occl", "fast on", "resreload", "cmd cryolite debug sort off", "", "wait 0.05",
                "measure 0.05", "wait 0", "fast off"));
        try {
            // A single frame must run each line up to the first wait and delete the file; the
            // assertions below check one effect of each such line.
            frames(1);
            assertFalse(Files.exists(commands));
            assertTrue(mc().debugEntries.isOverlayVisible());
            assertTrue(mc().gui.hud.isHidden());
            assertEquals(1, mc().levelExtractor.rebuildRequests);
            assertTrue(Files.exists(Path.of("screenshots", "devshot.png")));
            assertEquals(90f, mc().player.getYRot());
            // The uncap line is expected to raise the frame-rate limit to 260.
            assertEquals(260, mc().options.framerateLimit().get());
            assertTrue(OUT.contains("[INFO] [DEVTOOLS] occl no level"));
            assertTrue(OUT.contains("[INFO] [DEVTOOLS] resreload fertig"));
            assertTrue(Cryolite.debugNoSort);
            // The wait, then the measurement, end on a later tick: frames run until the last line has run.
            framesUntil("[INFO] [DEVTOOLS] fast ");
            assertTrue(OUT.stream().anyMatch(l -> l.startsWith("[INFO] [DEVTOOLS] measure fps=")));
            // With the mod off, the stand was left to the vanilla check in each frame counted.
            assertTrue(OUT.stream().anyMatch(l -> l.startsWith("[INFO] [DEVTOOLS] fast minecraft:armor_stand | disabled/empty")));
        } finally {
            // Removes the stand and undoes the sort flag and the view set by "look 90 10", since
            // later tests in this JVM share the session.
            run("remove " + stand.getId());
            Cryolite.debugNoSort = false;
            mc().player.setYRot(0);
            mc().player.setXRot(0);
        }
    }
}

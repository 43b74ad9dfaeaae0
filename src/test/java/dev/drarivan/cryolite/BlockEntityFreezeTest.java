/*
 * Drives a started client through scripted commands and runs of frames to check how block entities
 * are frozen into region markers, when they thaw and freeze again, and what the loading screen
 * shows with its picture switched off. @BeforeAll lays down the config file once for the class.
 * @BeforeEach then gives each test a fresh level with the sodium pass off. Most tests place a
 * chest and run about 30 frames so it freezes. They then send an event and read the entry's state,
 * verify frame or generation, or match lines of the frame report.
 */
package dev.drarivan.cryolite;

import static dev.drarivan.cryolite.Host.assertFrame;
import static dev.drarivan.cryolite.Host.entry;
import static dev.drarivan.cryolite.Host.frames;
import static dev.drarivan.cryolite.Host.mc;
import static dev.drarivan.cryolite.Host.newLevel;
import static dev.drarivan.cryolite.Host.placed;
import static dev.drarivan.cryolite.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.drarivan.cryolite.core.FrozenEntry;
import dev.drarivan.cryolite.core.FrozenEntry.State;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Block entities: freezing, light, events, mining, skins and Sodium's pass. The session starts with
 * the loading-screen picture switched off in the config file.
 */
class BlockEntityFreezeTest {
    @BeforeAll
    static void splashOff() throws Exception {
        // The directory is cleaned first, so the config file holds only the splash switch when the
        // host is started in @BeforeEach.
        Host.cleanGameDirectory();
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "cryolite-client.toml"), "splash = false\n");
    }

    @BeforeEach
    void emptyLevel() {
        Host.start();
        newLevel();
        // Each test starts with the sodium pass off; the sodium test switches it on itself.
        run("sodium off");
    }

    @Test
    void chestFreezesAndIsDrawnByItsRegionInsteadOfTheVanillaRenderer() {
        BlockEntity chest = placed("chest", 1, 64, 5);
        // One marker and no vanilla quads: the chest's 6 quads come only from its region draw.
        assertFrame(frames(30), "block entities live 0 markers 1,", "vanilla quads 0,", "Cryolite region: 1 draw, 6 quads");
        assertEquals(State.FROZEN, entry(chest).state);
    }

    @Test
    void sodiumPassDrawsASectionsFrozenBlockEntitiesThroughOneRegionMarker() {
        placed("chest", 1, 64, 5);
        placed("chest", 3, 64, 5);
        // Two chests in one section give two markers but a single region draw of 2 × 6 = 12 quads.
        // With the sodium pass on, the section is reached through one marker that carries the same
        // 12 quads.
        assertFrame(frames(30), "block entities live 0 markers 2,", "Cryolite region: 1 draw, 12 quads");
        run("sodium on");
        assertFrame(frames(1), "block entities live 0 markers 1,", "vanilla quads 0,", "Cryolite region: 1 draw, 12 quads");
    }

    @Test
    void lightChangeThawsThenRewritesOncePredictedThenMarksAnimated() {
        placed("chest", 1, 64, 5);
        frames(30);
        FrozenEntry chest = entry(mc().level.getBlockEntity(new BlockPos(1, 64, 5)));
        run("light 1 64 5 12");
        // The light change thaws the chest. One frame later it is live and back in NEW, with a
        // light prediction stored for the recapture.
        assertFrame(frames(1), "block entities live 1 markers 0");
        assertEquals(State.NEW, chest.state);
        assertNotNull(chest.lightPrediction);
        frames(30);
        // The recapture under the new light matched the prediction: later changes are rewritten in place.
        assertEquals(State.FROZEN, chest.state);
        assertTrue(chest.lightRewrites);
        // With rewrites on, the next change keeps the marker, and only the stored light is updated
        // to the level's current light at the chest.
        run("light 1 64 5 5");
        assertFrame(frames(1), "block entities live 0 markers 1");
        assertEquals(LightCoordsUtil.getLightCoords(mc().level, new BlockPos(1, 64, 5)), chest.light);
        // A second change in the streak still leaves the entry frozen.
        run("light 1 64 5 7", "frames 1");
        assertEquals(State.FROZEN, chest.state);
        // A third change within the streak marks it animated.
        run("light 1 64 5 9", "frames 1");
        assertEquals(State.ANIMATED, chest.state);
    }

    @Test
    void blockUpdateDataAndSectionChangesVerifySoonAndAReplacedBlockEntityDropsItsEntry() {
        placed("chest", 1, 64, 5);
        frames(30);
        FrozenEntry chest = entry(mc().level.getBlockEntity(new BlockPos(1, 64, 5)));
        // Two quiet frames must not bring a verification forward, while each event below must do
        // so within five frames.
        long verified = chest.lastVerifyFrame;
        frames(2);
        assertEquals(verified, chest.lastVerifyFrame);
        // The chest at 1 64 5 lies in section 0 4 0 (1>>4, 64>>4, 5>>4) and in chunk 0 0, so each
        // light and chunk packet here names its section.
        for (String event : new String[] {"block 1 64 5", "packet blockentity 1 64 5", "packet light 0 4 0", "packet chunk 0 0"}) {
            verified = chest.lastVerifyFrame;
            run(event);
            frames(5);
            assertTrue(chest.lastVerifyFrame > verified, event);
        }
        // A change in another section does not concern it.
        verified = chest.lastVerifyFrame;
        run("packet light 2 4 2");
        frames(5);
        assertEquals(verified, chest.lastVerifyFrame);
        // Placing a sign replaces the chest's block entity. The old entry is dropped at once,
        // shown by generation -1, and the sign gets a new entry.
        run("place sign 1 64 5");
        assertEquals(-1, chest.generation);
        frames(30);
        FrozenEntry sign = entry(mc().level.getBlockEntity(new BlockPos(1, 64, 5)));
        assertNotSame(chest, sign);
        // Stone holds no block entity: the sign and its entry go.
        run("block 1 64 5 stone");
        assertNull(mc().level.getBlockEntity(new BlockPos(1, 64, 5)));
        assertEquals(-1, sign.generation);
        // With the block entity gone, the frame shows neither markers nor region draws.
        assertFrame(frames(1), "block entities live 0 markers 0,", "draws [],");
    }

    @Test
    void loadingScreenStaysVanillaWithTheSplashSwitchedOff() {
        // With the splash off, the loading screen draws only the vanilla fill and the two halves
        // of the title logo.
        String logo = "[gui] blit minecraft:textures/gui/title/logo.png at ";
        assertEquals(List.of("[gui] fill 0 0 427 240 #FF202020",
                logo + "107 67 size 106x106 from 0.0 0.0 size 128x64 of 128x128 #FFFFFFFF",
                logo + "213 67 size 106x106 from 0.0 64.0 size 128x64 of 128x128 #FFFFFFFF"),
                run("loading").stream().filter(l -> l.startsWith("[gui]")).toList());
    }

    @Test
    void minedBlockEntityStaysLive() {
        placed("chest", 1, 64, 5);
        frames(30);
        FrozenEntry chest = entry(mc().level.getBlockEntity(new BlockPos(1, 64, 5)));
        // Mining stage 3 thaws the chest. Stage -1 then clears the progress, and within 40 frames
        // the chest is a marker again.
        mc().levelRenderer.destroyBlockProgress(new BlockPos(1, 64, 5), 3);
        assertFrame(frames(5), "block entities live 1 markers 0");
        assertEquals(State.NEW, chest.state);
        mc().levelRenderer.destroyBlockProgress(new BlockPos(1, 64, 5), -1);
        assertFrame(frames(40), "block entities live 0 markers 1");
    }

    @Test
    void skullStaysLiveWhileItsSkinLoads() {
        run("place skull 1 64 5");
        ((SkullBlockEntity) mc().level.getBlockEntity(new BlockPos(1, 64, 5))).setOwnerProfile(new ResolvableProfile("Alex"));
        assertFrame(frames(15), "block entities live 1 markers 0");
        assertFrame(frames(30), "block entities live 0 markers 1");
    }
}

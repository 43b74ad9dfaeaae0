/*
 * Checks how entities are frozen into region markers, what a capture holds, and how region markers
 * are culled and reused in the shadow pass. It also checks which entities stay live, get no entry
 * or become unfreezable, and how data, event and hurt packets and removal reach the entries. Each
 * test gets a fresh level. Shaders are switched off after each test, so the shadow-pass test
 * cannot carry over into the next.
 */
package dev.drarivan.cryolite;

import static dev.drarivan.cryolite.Host.assertFrame;
import static dev.drarivan.cryolite.Host.entry;
import static dev.drarivan.cryolite.Host.frames;
import static dev.drarivan.cryolite.Host.mc;
import static dev.drarivan.cryolite.Host.newLevel;
import static dev.drarivan.cryolite.Host.run;
import static dev.drarivan.cryolite.Host.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import dev.drarivan.cryolite.capture.Captured;
import dev.drarivan.cryolite.core.FrozenEntry;
import dev.drarivan.cryolite.core.FrozenEntry.State;

import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Entities: freezing, captures, region culling, shadows, what stays live, removal and packets. */
class EntityFreezeTest {
    @BeforeEach
    void emptyLevel() {
        Host.start();
        newLevel();
    }

    @AfterEach
    void shadersOff() {
        run("shaders off");
    }

    @Test
    void armorStandFreezesAndIsDrawnOnceByItsRegion() {
        Entity stand = spawn("armor_stand 2 64 6");
        // Sixty frames freeze the stand. It is then drawn once, by one marker, with no vanilla
        // quads.
        assertFrame(frames(60), ": entities live 0 markers 1,", "vanilla quads 0,", "Cryolite region: 1 draw, 6 quads");
        assertEquals(State.FROZEN, entry(stand).state);
    }

    @Test
    void captureHoldsTheQuadsTheRendererWrote() {
        Entity stand = spawn("armor_stand 2 64 6 noai");
        frames(60);
        Captured.Part part = entry(stand).captured.parts().getFirst();
        assertEquals(1, entry(stand).captured.parts().size());
        // The stand's single part holds 24 vertices, or 6 quads of 4, and its vertex bytes are 24
        // times the entity vertex size.
        assertEquals(24, part.vertexCount());
        assertEquals(24 * DefaultVertexFormat.NEW_ENTITY.getVertexSize(), part.vertices().length);
        assertEquals("entity_solid:minecraft:textures/entity/armor_stand.png", part.renderType().toString());
    }

    @Test
    void farMembersOfASectionShareOneRegionMarkerInTheMainAndTheShadowPass() {
        // Both stands lie in section x 0, z 1 (2>>4 and 4>>4 are 0, 20>>4 and 22>>4 are 1), so
        // they share one marker and one 12-quad draw.
        spawn("armor_stand 2 64 20");
        spawn("armor_stand 4 64 22");
        assertFrame(frames(60), ": entities live 0 markers 1,", "Cryolite region: 1 draw, 12 quads");
        run("shaders on");
        frames(60);
        // With shaders on, the shadow pass draws the same region as the main pass.
        assertFrame(frames(1), ": entities live 0 markers 1,", "passes Iris shadow draws [Cryolite region: 1 draw, 12 quads]");
        // Looking away, the region is outside the frustum and nothing is drawn.
        mc().player.setYRot(180);
        assertFrame(frames(1), ": entities live 0 markers 0,", "draws [],");
        mc().player.setYRot(0);
    }

    @Test
    void movingExcludedAndCameraFacingEntitiesStayLive() {
        Entity moving = spawn("armor_stand 2 64 6");
        Entity player = spawn("player -2 64 6");
        Entity glowing = spawn("armor_stand 0 64 9");
        Entity burning = spawn("armor_stand -3 64 9");
        Entity zombie = spawn("zombie 3 64 10");
        Entity named = spawn("armor_stand 1 64 12 name Bob");
        Entity billboard = spawn("block_display -1 64 12");
        ((Display) billboard).setBillboard(Display.BillboardConstraints.CENTER);
        ItemFrame map = (ItemFrame) spawn("item_frame 4 64 12");
        Entity frame = spawn("item_frame -4 64 12");
        glowing.setGlowing(true);
        burning.setOnFire(true);
        map.setFramedMap(true);
        // The stand moves 0.01 blocks each frame for 60 frames, so its captures keep changing and
        // it stays NEW.
        for (int i = 0; i < 60; i++) run("move " + moving.getId() + " 2 64 " + (6 + i * 0.01), "frames 1");
        assertEquals(State.NEW, entry(moving).state);
        // Players, glowing and burning stands, zombies and frames holding a map get no entry at
        // all. The named stand and the centre billboard get an UNFREEZABLE entry, and the plain
        // item frame freezes.
        for (Entity excluded : new Entity[] {player, glowing, burning, zombie, map}) assertNull(entry(excluded));
        assertEquals(State.UNFREEZABLE, entry(named).state);
        assertEquals(State.UNFREEZABLE, entry(billboard).state);
        assertEquals(State.FROZEN, entry(frame).state);
    }

    @Test
    void nearShadowsAreDrawnWithTheMarkerAndFarOnesNot() {
        Entity near = spawn("armor_stand 2 64 6");
        Entity far = spawn("armor_stand 2 64 40");
        frames(60);
        // The stand at z 6 carries shadow pieces in its marker; the one at z 40 carries none.
        assertFalse(entry(near).entityMarker().shadowPieces.isEmpty());
        assertTrue(entry(far).entityMarker().shadowPieces.isEmpty());
        mc().options.entityShadows().set(false);
        frames(1);
        // Turning shadows off empties the near marker's pieces after one frame. The option is set
        // back afterwards.
        assertTrue(entry(near).entityMarker().shadowPieces.isEmpty());
        mc().options.entityShadows().set(true);
    }

    @Test
    void packetsVerifySoonAHurtThawsAndRemovalDropsTheEntry() {
        Entity stand = spawn("armor_stand 2 64 20");
        frames(60);
        FrozenEntry entry = entry(stand);
        // Data and event packets each bring the next verification within five frames.
        for (String packet : new String[] {"packet data ", "packet event "}) {
            long verified = entry.lastVerifyFrame;
            run(packet + stand.getId());
            frames(5);
            assertTrue(entry.lastVerifyFrame > verified, packet);
        }
        // A hurt packet thaws the stand straight back to NEW and has it drawn live.
        run("packet hurt " + stand.getId());
        assertFrame(frames(1), ": entities live 1 markers 0,");
        assertEquals(State.NEW, entry.state);
        frames(60);
        // Removal drops the entry from the lookup and marks the old entry with generation -1.
        run("remove " + stand.getId());
        assertFrame(frames(1), ": entities live 0 markers 0,", "draws [],");
        assertNull(entry(stand));
        assertEquals(-1, entry.generation);
    }
}

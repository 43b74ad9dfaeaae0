/*
 * Checks the rules behind freezing, each test on a fresh level: the step from CANDIDATE to FROZEN,
 * the ANIMATED and UNFREEZABLE back-offs, and the doubling verify interval. It also checks what a
 * capture keeps or rejects, how captured vertices get their light rewritten, and the capture time
 * budget. The last checks cover how regions merge members per render type, when old buffers close,
 * and view-range culling inside a region. Back-off waits are read as nextCheckFrame minus
 * lastSeenFrame. The budget test drives WorkTimer directly and restores its share in finally.
 */
package dev.drarivan.cryolite;

import static dev.drarivan.cryolite.Host.assertFrame;
import static dev.drarivan.cryolite.Host.entry;
import static dev.drarivan.cryolite.Host.frames;
import static dev.drarivan.cryolite.Host.newLevel;
import static dev.drarivan.cryolite.Host.placed;
import static dev.drarivan.cryolite.Host.run;
import static dev.drarivan.cryolite.Host.spawn;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.vertex.VertexFormatElement;

import dev.drarivan.cryolite.capture.CaptureEngine;
import dev.drarivan.cryolite.capture.Captured;
import dev.drarivan.cryolite.core.FrozenEntry;
import dev.drarivan.cryolite.core.FrozenEntry.State;
import dev.drarivan.cryolite.core.Region;
import dev.drarivan.cryolite.core.WorkTimer;
import dev.drarivan.cryolite.render.FrozenFeatureRenderer;
import dev.drarivan.cryolite.render.RegionDraw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules under freezing: the state machine, captures, light rewrites, regions and the budget. */
class FreezeRulesTest {
    @BeforeEach
    void emptyLevel() {
        Host.start();
        newLevel();
    }

    @Test
    void candidateFreezesOnlyOnAnEqualCaptureEightFramesLater() {
        BlockEntity chest = placed("chest", 1, 64, 5);
        // After 7 frames the chest is still CANDIDATE. By frame 9, a second equal capture eight
        // frames after the first has frozen it.
        frames(7);
        assertEquals(State.CANDIDATE, entry(chest).state);
        frames(2);
        assertEquals(State.FROZEN, entry(chest).state);
    }

    @Test
    void changingCapturesMarkAnimatedWithADoublingBackOff() {
        BlockEntity chest = placed("chest", 1, 64, 5);
        frames(1);
        FrozenEntry entry = entry(chest);
        // A light change between captures makes the next capture differ. The first difference
        // leaves the entry CANDIDATE; the second marks it ANIMATED.
        run("light 1 64 5 3", "frames 8");
        assertEquals(State.CANDIDATE, entry.state);
        run("light 1 64 5 6", "frames 8");
        assertEquals(State.ANIMATED, entry.state);
        // The first ANIMATED wait is 200 frames. After it the entry is CANDIDATE again, and two
        // more differing captures double the wait to 400.
        assertEquals(200, entry.nextCheckFrame - entry.lastSeenFrame);
        frames(200);
        assertEquals(State.CANDIDATE, entry.state);
        run("light 1 64 5 9", "frames 8", "light 1 64 5 12", "frames 8");
        assertEquals(State.ANIMATED, entry.state);
        assertEquals(400, entry.nextCheckFrame - entry.lastSeenFrame);
    }

    @Test
    void failedAndCameraFacingCapturesBackOff() {
        Entity text = spawn("text_display 1 64 6");
        Entity named = spawn("armor_stand -1 64 6 name Bob");
        frames(40);
        assertEquals(State.UNFREEZABLE, entry(text).state);
        long failedWait = entry(text).nextCheckFrame - entry(text).lastSeenFrame;
        // The text display's capture fails and waits more than 1150 and at most 1200 frames. The
        // camera-facing named stand waits more than 550 and at most 600.
        assertTrue(failedWait > 1150 && failedWait <= 1200, () -> "waits " + failedWait);
        assertEquals(State.UNFREEZABLE, entry(named).state);
        long facingWait = entry(named).nextCheckFrame - entry(named).lastSeenFrame;
        assertTrue(facingWait > 550 && facingWait <= 600, () -> "waits " + facingWait);
    }

    @Test
    void quietVerificationsDoubleTheIntervalUpToItsCap() {
        BlockEntity chest = placed("chest", 1, 64, 5);
        frames(10);
        // The interval is sampled every 20 frames, and each new value is recorded until five are
        // seen or 100 × 20 = 2000 frames pass.
        List<Integer> intervals = new ArrayList<>(List.of(entry(chest).verifyInterval));
        for (int i = 0; i < 100 && intervals.size() < 5; i++) {
            frames(20);
            if (entry(chest).verifyInterval != intervals.getLast()) intervals.add(entry(chest).verifyInterval);
        }
        // Each quiet verification doubles the interval, starting from 40, until it reaches 640.
        assertEquals(List.of(40, 80, 160, 320, 640), intervals);
        long verified = entry(chest).lastVerifyFrame;
        // 720 frames exceed the 640 cap, so a further verification takes place while the interval
        // stays 640.
        frames(720);
        assertTrue(entry(chest).lastVerifyFrame > verified);
        assertEquals(640, entry(chest).verifyInterval);
    }

    @Test
    void capturesOfLinesFlamesAndTextFailWhileShadowsAreDropped() {
        frames(1);
        PoseStack pose = new PoseStack();
        // Captures that submit line boxes, flames or text return null.
        assertNull(CaptureEngine.capture(c -> c.submitModelBox(pose, 0, 0, 0, 1, 1, 1, RenderTypes.lines(), 0, -1)));
        assertNull(CaptureEngine.capture(c -> c.submitFlame(pose)));
        assertNull(CaptureEngine.capture(c -> c.submitText(pose, "x", 0, false)));
        Captured shadowed = CaptureEngine.capture(c -> {
            c.submitModelBox(pose, 0, 0, 0, 1, 1, 1,
                    RenderTypes.entitySolid(Identifier.fromNamespaceAndPath("minecraft", "textures/entity/box.png")), 0, -1);
            // The shadow is dropped rather than failing the capture, so only the box's 24 vertices
            // remain, in one part.
            c.submitShadow(pose, 0.5f, List.of(new EntityRenderState.ShadowPiece(0, 0, 0, 1)));
        });
        assertEquals(1, shadowed.parts().size());
        assertEquals(24, shadowed.parts().getFirst().vertexCount());
    }

    @Test
    void withLightRewritesOnlyTheMatchingLightAndRehashes() {
        BlockEntity chest = placed("chest", 1, 64, 5);
        frames(10);
        Captured captured = entry(chest).captured;
        int light = entry(chest).light;
        int other = LightCoordsUtil.pack(7, 15);
        // Rewriting the light to other changes the hash, and rewriting back restores it. A rewrite
        // from other on the original capture leaves its hash as it was.
        Captured lit = CaptureEngine.withLight(captured, light, other);
        assertNotEquals(captured.hash(), lit.hash());
        assertEquals(captured.hash(), CaptureEngine.withLight(lit, other, light).hash());
        assertEquals(captured.hash(), CaptureEngine.withLight(captured, other, light).hash());
        Captured.Part before = captured.parts().getFirst();
        // The UV2 offset inside each vertex comes from the format itself, so the byte check
        // follows whatever layout the part uses.
        int stride = before.format().getVertexSize();
        int uv2 = before.format().getElements().stream().filter(e -> e.name().equals("UV2"))
                .mapToInt(VertexFormatElement::offset).findFirst().orElseThrow();
        ByteBuffer after = ByteBuffer.wrap(lit.parts().getFirst().vertices()).order(ByteOrder.nativeOrder());
        // Every byte outside the four UV2 bytes must be unchanged. The two shorts at UV2, read in
        // native byte order, must hold the low and the high 16 bits of other.
        for (int i = 0; i < before.vertices().length; i++) {
            int inVertex = i % stride;
            if (inVertex < uv2 || inVertex >= uv2 + 4) assertEquals(before.vertices()[i], after.get(i), "byte " + i);
            if (inVertex == uv2) assertEquals((short) other, after.getShort(i));
            if (inVertex == uv2 + 2) assertEquals((short) (other >>> 16), after.getShort(i));
        }
    }

    @Test
    void captureBudgetIsAShareOfTheFrameBetweenItsFloorAndCap() throws InterruptedException {
        try {
            // At 1 %, any frame length gives a budget from the 0.4 ms floor to the 0.5 ms cap.
            run("/cryolite debug budget 1");
            // A frame is ended first, so captures from earlier frames do not count against this
            // one.
            WorkTimer.endFrame();
            // 399,999 ns stays under the 0.4 ms floor. Adding 100,001 reaches 500,000 ns, the 0.5
            // ms cap, and no budget is left.
            WorkTimer.addCapture(399_999);
            assertTrue(WorkTimer.captureBudgetLeft());
            WorkTimer.addCapture(100_001);
            assertFalse(WorkTimer.captureBudgetLeft());
            // Three frames of a quarter second or more lift 10 % of the smoothed length past the 5 ms cap.
            run("/cryolite debug budget 10");
            // Sleeping 260 ms per frame puts 10 % of the smoothed frame at about 26 ms, well above
            // the cap, so the budget is 5 ms.
            for (int i = 0; i < 3; i++) {
                Thread.sleep(260);
                WorkTimer.endFrame();
            }
            // 4,999,999 ns leaves budget; one more nanosecond reaches exactly 5,000,000 and uses
            // it up, so reaching the budget counts as spent.
            WorkTimer.addCapture(4_999_999);
            assertTrue(WorkTimer.captureBudgetLeft());
            WorkTimer.addCapture(1);
            assertFalse(WorkTimer.captureBudgetLeft());
        } finally {
            // The default share is restored, and a frame is ended, so the next test starts with a
            // fresh budget.
            WorkTimer.budgetShare = 0.10;
            WorkTimer.endFrame();
        }
    }

    @Test
    void regionMergesPerRenderTypeWithOwnerRangesAndReleasesOldBuffersAFrameLater() {
        Entity a = spawn("armor_stand 2 64 6");
        Entity b = spawn("armor_stand 4 64 6");
        BlockEntity chest = placed("chest", 1, 64, 5);
        frames(60);
        Region region = entry(a).region;
        assertSame(region, entry(b).region);
        assertSame(region, entry(chest).region);
        // The two stands and the chest share one region with two draws, one per render type.
        assertEquals(2, region.draws.size());
        RegionDraw stands = region.draws.stream().filter(d -> d.renderType().toString().contains("armor_stand"))
                .findFirst().orElseThrow();
        assertArrayEquals(new FrozenEntry[] {entry(a), entry(b)}, stands.owners());
        // The owner ranges are stand a at quad 0 and stand b at quad 6, each 6 quads long. 12
        // quads at 6 indices per quad give 72 indices.
        assertArrayEquals(new int[] {0, 6}, stands.firstQuad());
        assertArrayEquals(new int[] {6, 6}, stands.quadCount());
        assertEquals(72, stands.indexCount());
        GpuBuffer old = stands.buffer();
        // Moving stand a rebuilds the draw. The old buffer stays open through that frame and is
        // closed one frame later.
        run("move " + a.getId() + " 2 64 7", "frames 1");
        assertFalse(old.isClosed());
        frames(1);
        assertTrue(old.isClosed());
    }

    @Test
    void membersOutOfViewRangeAreLeftOutOfTheirRegionsDraws() {
        placed("chest", 0, 64, 16);
        placed("chest", 15, 64, 31);
        placed("sign", 1, 64, 16);
        placed("sign", 14, 64, 31);
        // All four block entities lie in section x 0, z 1 (0>>4 and 15>>4 are 0, 16>>4 and 31>>4
        // are 1), so they form one region with two draws and 24 quads.
        assertFrame(frames(30), "block entities live 0 markers 4,", "Cryolite region: 2 draws, 24 quads");
        run("tp 0 64 -45");
        // After teleporting to z -45, the draws hold only 12 quads: members beyond view range are
        // left out, while the region itself is still drawn.
        assertFrame(frames(1), "Cryolite region: 2 draws, 12 quads");
        // Translucent entity render types are among the sorted ones.
        assertTrue(FrozenFeatureRenderer.SORTED_TYPES.stream().anyMatch(t -> t.startsWith("entity_translucent")));
    }

    @Test
    void interactionAndMarkerEntitiesAreSkippedUnlessTheModIsOff() {
        spawn("interaction 1 64 5");
        spawn("marker -1 64 5");
        // While the mod is on, interaction and marker entities get neither a live draw nor a
        // marker; with the mod off, both count as live.
        assertFrame(frames(1), ": entities live 0 markers 0,");
        run("/cryolite off");
        assertFrame(frames(1), ": entities live 2 markers 0,");
        run("/cryolite on");
    }
}

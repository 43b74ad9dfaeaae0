/*
 * Caches the rendered output of block entities and entities that stop changing, so they are drawn
 * from captured geometry grouped per chunk section instead of being extracted and rendered again
 * each frame. The extract hooks look up or create a FrozenEntry and flag it for capture; the
 * submit hooks capture the state through CaptureEngine, and an entry becomes FROZEN once a NEW
 * capture is confirmed by a CANDIDATE capture with the same hash. Frozen entries return marker
 * states, are verified again on a growing interval, and are watched for light, block, section and
 * data changes; any mismatch thaws them back to the vanilla path. onSubmitMarker rebuilds each
 * Region lazily and submits its draws once per frame and collector. beginFrame must run first in
 * every frame: it advances the frame counter, refills the budgets, rotates the pending entity maps
 * and closes GPU buffers queued for release. All state is static; only the reload flag is
 * volatile.
 */
package dev.drarivan.cryolite.core;

import com.mojang.logging.LogUtils;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.vertex.VertexFormatElement;

import dev.drarivan.cryolite.capture.CaptureEngine;
import dev.drarivan.cryolite.capture.Captured;
import dev.drarivan.cryolite.mixin.EntityRendererInvoker;
import dev.drarivan.cryolite.render.EntityMarkerState;
import dev.drarivan.cryolite.render.FrozenFeatureRenderer;
import dev.drarivan.cryolite.render.FrozenSubmit;
import dev.drarivan.cryolite.render.RegionDraw;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.DisplayEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.submit.RenderPhaseKey;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * All shared static state and the public API surface used by the mixins.
 */
public final class Cryolite {
    public static final String MOD_ID = "cryolite";

    public static final Logger LOG = LogUtils.getLogger();
    /**
     * Starts true unless the system property cryolite.disable is set; setEnabled changes it and
     * resets every cache.
     */
    public static boolean enabled = !Boolean.getBoolean("cryolite.disable");
    /**
     * Number of entries that flagCaptureIfDue may flag for capture per frame; beginFrame refills
     * captureBudget to this value.
     */
    private static final int CAPTURE_BUDGET = 96;
    /**
     * Number of verification captures that verifyDue may schedule per frame; beginFrame refills
     * verifyBudget to this value.
     */
    private static final int VERIFY_BUDGET = 24;
    /**
     * Lower bound of the cap on verifyInterval; sweep raises maxVerifyInterval to half the frozen
     * count when that is larger, e.g. 2000 frozen entries give a cap of 1000 frames.
     */
    private static final int MAX_VERIFY_INTERVAL = 640;

    private static int maxVerifyInterval = MAX_VERIFY_INTERVAL;
    /**
     * Frames between a NEW capture and the CANDIDATE capture that must match it before the entry
     * freezes.
     */
    private static final int CANDIDATE_DELAY = 8;
    /**
     * Counts frames since load; every scheduling field of an entry (nextCheckFrame, lastSeenFrame,
     * fullPathUntil and others) is compared against it.
     */
    private static long frame;
    private static int captureBudget;
    private static int verifyBudget;
    private static @Nullable ClientLevel level;
    private static boolean improvedTransparency;
    private static boolean shaderPack;
    /**
     * -1 never equals a frame number, so prepare runs its per-frame checks again on the next call.
     */
    private static long preparedFrame = -1;
    /**
     * Bumped by each reset; an entry cached on a subject through EntryHolder is used only while
     * its generation equals this value.
     */
    private static int generation;
    private static @Nullable Object irisPipeline;
    /**
     * Volatile, so a write from another thread is seen by the next prepare, which drops the caches
     * and clears it.
     */
    private static volatile boolean resourcesReloaded;
    /**
     * Block entity entries keyed by BlockPos.asLong of their position.
     */
    private static final Long2ObjectOpenHashMap<FrozenEntry> BLOCK_ENTITIES = new Long2ObjectOpenHashMap<>();
    /**
     * Entity entries keyed by entity id.
     */
    private static final Int2ObjectOpenHashMap<FrozenEntry> ENTITIES = new Int2ObjectOpenHashMap<>();
    /**
     * Entries per section key, read by onSectionsChanged; only blockEntityEntry adds to it, so it
     * holds block entity entries only.
     */
    private static final Long2ObjectOpenHashMap<List<FrozenEntry>> BY_SECTION = new Long2ObjectOpenHashMap<>();
    /**
     * One region per section key; a region holds the frozen members of that section and their
     * built draws.
     */
    private static final Long2ObjectOpenHashMap<Region> REGIONS = new Long2ObjectOpenHashMap<>();
    /**
     * Entries per section of their light sample position, so onSectionDirty can mark exactly those
     * entries for a light check.
     */
    private static final Long2ObjectOpenHashMap<List<FrozenEntry>> LIGHT_WATCH = new Long2ObjectOpenHashMap<>();
    private static boolean entityShadowsOption;
    /**
     * Maps an extracted entity state, by identity, to the entry flagged for capture until
     * onSubmitEntity sees that state submitted.
     */
    private static Map<EntityRenderState, FrozenEntry> pendingEntityStates = new IdentityHashMap<>();
    /**
     * Holds last frame's pending states, so a state extracted in one frame and submitted in the
     * next still finds its entry; anything older is cleared in beginFrame.
     */
    private static Map<EntityRenderState, FrozenEntry> previousPendingEntityStates = new IdentityHashMap<>();
    /**
     * GPU buffers that beginFrame closes at the start of the next frame, filled by reset, region
     * rebuilds, sweep and releaseLater.
     */
    private static final List<GpuBuffer> RELEASE = new ArrayList<>();
    /**
     * Grown on demand by phaseKey so each phase index gets one reused key.
     */
    private static RenderPhaseKey<SubmitNode>[] phaseKeys = new RenderPhaseKey[0];
    private static int statCaptures;
    private static int statVerifies;
    private static int statChanges;
    private static int statLightRewrites;
    private static int statResets;
    private static String lastStats = "";
    private static long windowStartNanos = System.nanoTime();
    private static float capturesPerSecond;
    /**
     * Capture counts per type/kind/state key over the current 60-frame window.
     */
    private static final Map<String, Integer> CAPTURE_TYPES = new HashMap<>();
    /**
     * Sorted map, so the event summary lists sources in name order.
     */
    private static final Map<String, Integer> EVENTS = new TreeMap<>();
    private static String lastEvents = "";
    /**
     * Counts an event only when it hits a FROZEN entry, so the summary shows events that actually
     * disturb frozen copies.
     */
    private static void countEvent(String source, FrozenEntry entry) {
        if (entry.state == FrozenEntry.State.FROZEN) EVENTS.merge(source, 1, Integer::sum);
    }
    private static String lastCaptureTypes = "";
    /**
     * Live-rendering reasons sampled during a single frame, keyed type/reason.
     */
    private static final Map<String, Integer> LIVE = new TreeMap<>();
    private static boolean liveSampling;
    private static String lastLive = "";

    private Cryolite() {}

    public static void beginFrame() {
        // Closes the timing of the previous frame before the counter advances.
        WorkTimer.endFrame();
        frame++;
        // Read once per frame so fastShouldRender does not query the options for each entity.
        entityShadowsOption = Minecraft.getInstance().options.entityShadows().get();
        // A sample lasts exactly one frame: a request turns sampling on at the start of the next
        // frame, and at the start of the frame after that the counts are joined in descending
        // order into lastLive, e.g. "cow/moving=5 chest/NEW=2", and cleared.
        if (liveSampling) {
            liveSampling = false;
            lastLive = LIVE.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .map(e -> e.getKey() + "=" + e.getValue()).reduce((a, b) -> a + " " + b).orElse("-");
            LIVE.clear();
        }
        if (liveRequested) {
            liveRequested = false;
            liveSampling = true;
        }
        captureBudget = CAPTURE_BUDGET;
        verifyBudget = VERIFY_BUDGET;

        // Rotation of the two pending maps: the map from two frames ago is cleared and reused as
        // the current map, so states never submitted are dropped after one extra frame.
        Map<EntityRenderState, FrozenEntry> recycled = previousPendingEntityStates;
        recycled.clear();
        previousPendingEntityStates = pendingEntityStates;
        pendingEntityStates = recycled;

        // Buffers already closed are skipped, so each is closed at most once here.
        for (GpuBuffer buffer : RELEASE) if (!buffer.isClosed()) buffer.close();
        RELEASE.clear();

        // Visible-region lists and the block entity pass are valid for one frame only; clearing
        // them here drops anything a frustum or pass left unconsumed.
        VISIBLE_REGIONS.clear();
        BE_VISIBLE_REGIONS.clear();
        blockEntityPass = null;

        // Every 60 frames: dead entries are swept and rates are computed over the wall time of the
        // window; seconds is floored at 1 ms, and e.g. 120 captures over 2.0 s give 60 captures/s.
        if (frame % 60 == 0) {
            sweep();
            long now = System.nanoTime();
            float seconds = Math.max((now - windowStartNanos) / 1.0e9f, 0.001f);
            windowStartNanos = now;
            capturesPerSecond = statCaptures / seconds;
            lastCaptureTypes = CAPTURE_TYPES.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(6)
                .map(e -> e.getKey() + "=" + e.getValue()).reduce((a, b) -> a + " " + b).orElse("");
            CAPTURE_TYPES.clear();
            lastEvents = EVENTS.toString();
            EVENTS.clear();
            // Draw totals cover 60 frames, so dividing by 60 gives per-frame averages.
            String work = WorkTimer.window() + " preparedDraws/frame=" + FrozenFeatureRenderer.preparedDraws / 60;
            FrozenFeatureRenderer.preparedDraws = 0;
            work += " sortedDraws/frame=" + FrozenFeatureRenderer.sortedDraws / 60
                + " sortedTypes=" + FrozenFeatureRenderer.SORTED_TYPES;
            FrozenFeatureRenderer.sortedDraws = 0;
            // Logs only with debugDiff on and when the slowest frame of the window spent more than
            // 4 ms in this work.
            if (DEBUG_DIFF && WorkTimer.lastMaxMillis() > 4.0) {
                LOG.info("[CRYOLITE] work{} captures={} regions={}", work, statCaptures, REGIONS.size());
            }
            lastStats = work + " captures/s=" + Math.round(statCaptures / seconds)
                + " verifies/s=" + Math.round(statVerifies / seconds)
                + " changes/s=" + Math.round(statChanges / seconds)
                + " lightRewrites/s=" + Math.round(statLightRewrites / seconds);
            statLightRewrites = 0;
            statCaptures = statVerifies = statChanges = 0;
        }
    }

    /** Flags a resource reload; the caches are dropped on the next prepare. */
    public static void onResourcesReloaded() {
        resourcesReloaded = true;
        // Setting -1 makes the next prepare run its checks even if it is still the same frame.
        preparedFrame = -1;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        reset(level);
    }

    /**
     * Closes each region's buffers into RELEASE, so they are freed at the next beginFrame, and
     * bumps the generation so entries cached on subjects stop matching; level may be null, in
     * which case prepare resets again for the first subject in a client level.
     */
    public static void reset(@Nullable ClientLevel newLevel) {
        for (Region region : REGIONS.values()) region.close(RELEASE);
        REGIONS.clear();
        generation++;
        BLOCK_ENTITIES.clear();
        ENTITIES.clear();
        BY_SECTION.clear();
        LIGHT_WATCH.clear();
        pendingEntityStates.clear();
        previousPendingEntityStates.clear();
        CaptureEngine.clearCanonical();
        level = newLevel;
    }

    /**
     * Returns whether caching may be used for a subject of subjectLevel; the fast path is the same
     * level in an already prepared frame. A different level that is not a ClientLevel, including
     * null, returns false without touching the caches, while a new ClientLevel resets everything.
     */
    private static boolean prepare(@Nullable Level subjectLevel) {
        if (!enabled) return false;
        if (subjectLevel == level && preparedFrame == frame) return true;
        if (subjectLevel != level) {
            if (!(subjectLevel instanceof ClientLevel clientLevel)) return false;
            reset(clientLevel);
        }
        preparedFrame = frame;

        // Checked once per frame: a change of transparency mode, shader pack, pipeline or resources
        // drops all caches.
        boolean transparency = Minecraft.getInstance().gameRenderer.useImprovedTransparency();
        // Compared against the values from the last check; the pipeline object is compared by
        // identity.
        boolean shaders = ShaderCompat.shaderPackInUse();
        Object pipeline = ShaderCompat.pipeline();
        if (transparency != improvedTransparency || shaders != shaderPack || pipeline != irisPipeline
            || resourcesReloaded) {
            statResets++;
            LOG.info("[CRYOLITE] caches dropped: transparency {}->{} shaders {}->{} pipeline {} resources {}",
                improvedTransparency, transparency, shaderPack, shaders,
                pipeline != irisPipeline ? "changed" : "same", resourcesReloaded);
            improvedTransparency = transparency;
            shaderPack = shaders;
            irisPipeline = pipeline;
            resourcesReloaded = false;
            reset(level);
        }
        return true;
    }

    // ---- block entities ----

    public static @Nullable BlockEntityRenderState onExtractBlockEntity(BlockEntity be, BlockEntityRenderer renderer,
            float partialTicks, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress, Vec3 cameraPos) {
        // Returns null to let vanilla extract and render the block entity this frame, or a marker
        // state that stands in for it when frozen; prepare fails for a level other than a client
        // level, and then nothing is cached.
        if (!prepare(be.getLevel())) return null;
        FrozenEntry entry = blockEntityEntry(be);
        // Keeps sweep from dropping the entry, which happens after 7200 frames unseen.
        entry.lastSeenFrame = frame;

        // A crumbling overlay changes the look while mining, so the entry is thawed and capture
        // waits at least 20 frames.
        if (breakProgress != null) {
            thaw(entry, 20);
            live(be, "mining");
            return null;
        }
        if (skinLoading(be)) {
            // Skull skin not loaded yet; keep rendering it live.
            if (entry.state == FrozenEntry.State.FROZEN) thaw(entry, 10);
            // Pushes any capture at least 10 frames out, without pulling an already later check
            // earlier.
            entry.nextCheckFrame = Math.max(entry.nextCheckFrame, frame + 10);
            live(be, "skin");
            return null;
        }
        if (entry.state == FrozenEntry.State.FROZEN) {
            if (lightChanged(entry)) {
                live(be, "light");
                return null; // Light changed; fall through to the vanilla path for this frame.
            }
            // The full vanilla state is extracted only when a verification is due and budget
            // remains; onSubmitMarker consumes verifyState, while the marker still draws the
            // frozen copy this frame.
            if (verifyDue(entry)) {
                // Full state for a verification capture.
                BlockEntityRenderState state = renderer.createRenderState();
                renderer.extractRenderState(be, state, partialTicks, cameraPos, null);
                entry.verifyState = state;
            }
            return entry.blockEntityMarker();
        }
        // A flagged entry is captured in onSubmitBlockEntity when vanilla submits its state; the
        // entry state name is the live reason, such as NEW or ANIMATED.
        flagCaptureIfDue(entry);
        live(be, entry.state.name());
        return null;
    }

    private static boolean skinLoading(BlockEntity be) {
        return be instanceof SkullBlockEntity skull
            && skull.getOwnerProfile() != null
            && !Minecraft.getInstance().playerSkinRenderCache().lookup(skull.getOwnerProfile()).isDone();
    }

    /** Block entity state was submitted; capture the subject if it was flagged for capture. */
    public static void onSubmitBlockEntity(BlockEntityRenderState state, CameraRenderState camera) {
        // The flag is cleared before the budget check, so a submit without budget drops it and
        // flagCaptureIfDue must flag the entry again on a later extraction.
        if (!enabled || BLOCK_ENTITIES.isEmpty()) return;
        FrozenEntry entry = BLOCK_ENTITIES.get(state.blockPos.asLong());
        if (entry == null || !entry.captureOnSubmit) return;
        entry.captureOnSubmit = false;
        if (!WorkTimer.captureBudgetLeft()) return;
        // Only NEW and CANDIDATE entries are captured here; frozen entries are verified through
        // onSubmitMarker instead.
        if (entry.state == FrozenEntry.State.NEW || entry.state == FrozenEntry.State.CANDIDATE) {
            onCandidateCaptured(entry, captureBlockEntity(entry, state, camera));
        }
    }

    /**
     * Without debugDiff the capture runs directly; with it, captures taking 5 ms or more are
     * logged with their part count, or -1 for a null capture.
     */
    private static @Nullable Captured timed(FrozenEntry entry, Supplier<@Nullable Captured> capture) {
        if (!DEBUG_DIFF) return capture.get();
        long start = System.nanoTime();
        Captured c = capture.get();
        long ms = (System.nanoTime() - start) / 1_000_000;
        if (ms >= 5) {
            String type = entry.subject instanceof Entity e ? e.getType().toShortString() : entry.subject.getClass().getSimpleName();
            LOG.info("[CRYOLITE] slow capture {} ms {} parts={} state={}", ms, type, c == null ? -1 : c.parts().size(), entry.state);
        }
        return c;
    }

    /**
     * Key is type/kind/state, where kind is "c" for capture toward freezing and "v" for a
     * verification capture, e.g. "<type>/v/FROZEN".
     */
    private static void countCapture(FrozenEntry entry, String kind) {
        String type = entry.subject instanceof Entity e ? e.getType().toShortString()
            : String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(((BlockEntity) entry.subject).getType()));
        CAPTURE_TYPES.merge(type + "/" + kind + "/" + entry.state, 1, Integer::sum);
    }

    /**
     * The light is sampled before capturing, so lightChanged later compares against the light the
     * capture was taken under; geometry is captured relative to the region's origin.
     */
    private static @Nullable Captured captureBlockEntity(FrozenEntry entry, BlockEntityRenderState state,
            CameraRenderState camera) {
        statCaptures++;
        countCapture(entry, "c");
        rememberLight(entry, ((BlockEntity) entry.subject).getBlockPos());
        return timed(entry, () -> CaptureEngine.captureBlockEntity(state, origin(regionFor(entry)), camera));
    }

    // ---- entities ----

    public static @Nullable EntityRenderState onExtractEntity(Entity entity, EntityRenderer renderer, float partialTicks) {
        // Players, glowing or burning entities, item frames holding a map, and living entities
        // other than armor stands and no-AI mobs are excluded, and any entry they still have is
        // thawed.
        if (!prepare(entity.level())) return null;
        if (entity instanceof Player || entity.isCurrentlyGlowing() || entity.isOnFire()
            || entity instanceof ItemFrame frame && frame.hasFramedMap()
            || entity instanceof LivingEntity && !(entity instanceof ArmorStand)
                && !(entity instanceof Mob mob && mob.isNoAi())) {
            // Thaw any frozen entry so a stale frozen copy is not drawn next to the live entity.
            FrozenEntry old = ENTITIES.get(entity.getId());
            if (old != null) thaw(old, 20);
            live(entity, "excluded");
            return null;
        }
        // Only entities that pass the exclusions get an entry.
        FrozenEntry entry = entityEntry(entity);
        entry.lastSeenFrame = frame;

        if (entry.state == FrozenEntry.State.FROZEN) {
            // The frozen copy is valid only while the pose matches the capture exactly; a moved
            // entity is thawed with a 20-frame cooldown.
            if (!samePose(entry, entity)) {
                thaw(entry, 20);
                live(entity, "moved");
                return null;
            }
            if (lightChanged(entry)) {
                live(entity, "light");
                return null;
            }
            // Entities get a fresh full render state for verification from
            // renderer.createRenderState.
            if (verifyDue(entry)) entry.verifyState = renderer.createRenderState(entity, partialTicks);
            EntityMarkerState marker = entry.entityMarker();
            // The shadow is refreshed each frame even though the body geometry is frozen.
            updateShadow(entry, entity, renderer, marker);
            return marker;
        }

        // Candidate only while position, rotation and living pose are unchanged since the last tick.
        boolean still = entity.getX() == entity.xOld && entity.getY() == entity.yOld && entity.getZ() == entity.zOld
            && entity.getYRot() == entity.yRotO && entity.getXRot() == entity.xRotO
            && !(entity instanceof LivingEntity living
                && (living.yHeadRot != living.yHeadRotO || living.yBodyRot != living.yBodyRotO
                    || living.hurtTime > 0 || living.deathTime > 0));
        // A moving candidate drops back to NEW, so the next capture must again be confirmed by a
        // second matching one, and capture waits at least 10 frames.
        if (!still) {
            if (entry.state == FrozenEntry.State.CANDIDATE) entry.state = FrozenEntry.State.NEW;
            entry.nextCheckFrame = Math.max(entry.nextCheckFrame, frame + 10);
            live(entity, "moving");
            // Logged only while sampling with debugDiff, once per entity id.
            if (DEBUG_DIFF && liveSampling && EXPLAINED.add("moving#" + entity.getId())) {
                LOG.info("[CRYOLITE] moving {} id={} d=({}, {}, {}) rot=({}, {}) vehicle={} passengers={} age={}",
                    entity.getType().toShortString(), entity.getId(),
                    entity.getX() - entity.xOld, entity.getY() - entity.yOld, entity.getZ() - entity.zOld,
                    entity.getYRot() - entity.yRotO, entity.getXRot() - entity.xRotO,
                    entity.getVehicle() == null ? "-" : entity.getVehicle().getType().toShortString(),
                    entity.getPassengers().size(), entity.tickCount);
            }
            return null;
        }
        // A still entity is flagged, and the capture happens when its state is submitted.
        flagCaptureIfDue(entry);
        live(entity, entry.state.name());
        return null;
    }

    /** Keep the marker's shadow parameters fresh so frozen shadows fade with the camera like vanilla ones. */
    private static void updateShadow(FrozenEntry entry, Entity entity, EntityRenderer<?, ?> renderer,
            EntityMarkerState marker) {
        // The render state saved at capture serves as a template; its camera distance is updated
        // and the renderer's shadow extraction fills its shadow pieces, which are copied into the
        // marker.
        EntityRenderState template = entry.shadowTemplate;
        Minecraft mc = Minecraft.getInstance();
        if (template == null || level == null || !mc.options.entityShadows().get()) {
            marker.shadowPieces.clear();
            return;
        }
        template.distanceToCameraSq = mc.getEntityRenderDispatcher().distanceToSqr(entity);
        // 256 is 16 blocks squared; beyond it the marker carries no shadow, matching the 16-block
        // threshold under which fastShouldRender defers to this path.
        if (template.distanceToCameraSq >= 256.0) {
            marker.shadowPieces.clear();
            return;
        }
        ((EntityRendererInvoker) renderer).cryolite$extractShadow(template, mc, level);
        marker.shadowPieces.clear();
        marker.shadowPieces.addAll(template.shadowPieces);
        marker.shadowRadius = template.shadowRadius;
    }

    /**
     * Region occlusion probe. From the given camera position, casts rays to a 3x3x3 grid of points in the
     * bounding box of every recently drawn region; a region is "completely hidden" when every ray is blocked.
     *
     * @param cam camera position
     * @param apply whether the probe's answers are stored in region.occluded
     * @param clear whether to only clear region.occluded
     * @return summary of drawn and hidden regions and members, and the test cost
     */
    public static String occlusionProbe(Vec3 cam, boolean apply, boolean clear) {
        // Returns before any timing or counting when clear is set; with apply false the probe only
        // measures and leaves region.occluded unchanged.
        if (level == null) return "no level";
        long t0 = System.nanoTime();
        if (clear) {
            for (Region r : REGIONS.values()) r.occluded = false;
            return "cleared";
        }
        int drawn = 0;
        int hidden = 0;
        int members = 0;
        int hiddenMembers = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (Region region : REGIONS.values()) {
            // Only regions submitted within the last 3 frames that have draws are tested.
            if (region.lastSubmitFrame < frame - 3 || region.draws.isEmpty()) continue;
            if (region.cullDirty) region.updateCulling();
            // A region without a cull box is tested as the 16-block cube at its origin.
            AABB box = region.cullBox != null ? region.cullBox
                : new AABB(region.originX, region.originY, region.originZ,
                    region.originX + 16, region.originY + 16, region.originZ + 16);
            drawn++;
            members += region.members.size();
            boolean visible = false;
            // 27 target points spread over the box; the region is visible as soon as one ray is clear.
            scan:
            for (int ix = 0; ix < 3; ix++) {
                for (int iy = 0; iy < 3; iy++) {
                    for (int iz = 0; iz < 3; iz++) {
                        // Fractions 0.02, 0.50 and 0.98 per axis keep targets just inside the box;
                        // for a box from 0 to 16 they are 0.32, 8.0 and 15.68.
                        double tx = box.minX + (box.maxX - box.minX) * (0.02 + 0.48 * ix);
                        double ty = box.minY + (box.maxY - box.minY) * (0.02 + 0.48 * iy);
                        double tz = box.minZ + (box.maxZ - box.minZ) * (0.02 + 0.48 * iz);
                        if (!rayBlocked(level, pos, cam, tx, ty, tz)) {
                            visible = true;
                            break scan;
                        }
                    }
                }
            }
            // With apply set, appendRegionMarkers and endBlockEntityPass skip the regions marked
            // here.
            if (apply) region.occluded = !visible;
            if (!visible) {
                hidden++;
                hiddenMembers += region.members.size();
            }
        }
        double ms = (System.nanoTime() - t0) / 1.0e6;
        return String.format("regions drawn=%d, completely hidden=%d (%.0f%%), members=%d, hidden members=%d (%.0f%%), test cost=%.2f ms",
            drawn, hidden, drawn == 0 ? 0 : 100.0 * hidden / drawn,
            members, hiddenMembers, members == 0 ? 0 : 100.0 * hiddenMembers / members, ms);
    }

    /** Amanatides-Woo voxel walk; true when a fully solid (occluding) block lies between the two points. */
    private static boolean rayBlocked(ClientLevel level, BlockPos.MutableBlockPos pos, Vec3 cam, double tx, double ty, double tz) {
        // t runs from 0 at the camera to 1 at the target; tMax is the t of the next block boundary
        // per axis and tD the t needed to cross one block.
        double dx = tx - cam.x;
        double dy = ty - cam.y;
        double dz = tz - cam.z;
        int x = Mth.floor(cam.x);
        int y = Mth.floor(cam.y);
        int z = Mth.floor(cam.z);
        int ex = Mth.floor(tx);
        int ey = Mth.floor(ty);
        int ez = Mth.floor(tz);
        int sx = dx > 0 ? 1 : -1;
        int sy = dy > 0 ? 1 : -1;
        int sz = dz > 0 ? 1 : -1;
        // Example: cam.x 0.5 and tx 4.5 give dx 4, tMaxX (1 - 0.5) / 4 = 0.125 and tDx 0.25.
        double tMaxX = dx == 0 ? Double.MAX_VALUE : ((sx > 0 ? x + 1 : x) - cam.x) / dx;
        double tMaxY = dy == 0 ? Double.MAX_VALUE : ((sy > 0 ? y + 1 : y) - cam.y) / dy;
        double tMaxZ = dz == 0 ? Double.MAX_VALUE : ((sz > 0 ? z + 1 : z) - cam.z) / dz;
        double tDx = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDy = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDz = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        // The walk is capped at 400 steps; the camera's own block is never tested.
        for (int i = 0; i < 400; i++) {
            if (x == ex && y == ey && z == ez) return false;
            // Steps along the axis whose boundary comes first; on ties Y or Z is stepped.
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += sx;
                tMaxX += tDx;
            } else if (tMaxY < tMaxZ) {
                y += sy;
                tMaxY += tDy;
            } else {
                z += sz;
                tMaxZ += tDz;
            }
            // Reaching the target block means nothing blocked the ray, so the target block itself
            // is never tested.
            if (x == ex && y == ey && z == ez) return false;
            if (tMaxX > 1 && tMaxY > 1 && tMaxZ > 1) return false; // walked past the target point: not blocked
            pos.set(x, y, z);
            // Only blocks that render as fully solid block the ray.
            if (level.getBlockState(pos).isSolidRender()) return true;
        }
        return false;
    }

    /** Regions found visible this frame, per frustum object. */
    private static final Map<Object, List<Region>> VISIBLE_REGIONS = new IdentityHashMap<>();

    /**
     * Turns on the NULL_COUNT tally in nul.
     */
    public static boolean countNull = false;

    /**
     * Leashed entities get no cull box, so fastShouldRender always defers them to the vanilla
     * check.
     */
    private static void prepareFastCulling(FrozenEntry entry, Entity entity) {
        entry.cullBox = null;
        if (entity instanceof Leashable leashable && leashable.getLeashHolder() != null)
            return;
        EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        EntityRendererInvoker invoker = (EntityRendererInvoker) renderer;
        // The renderer's own culling box, widened by half a block on each side.
        AABB box = invoker.cryolite$cullingBox(entity, 1.0f).inflate(0.5);
        // NaN or empty bounds fall back to a box of 2 blocks around the entity.
        if (box.hasNaN() || box.getSize() == 0.0) {
            box = new AABB(entity.getX() - 2, entity.getY() - 2, entity.getZ() - 2,
                entity.getX() + 2, entity.getY() + 2, entity.getZ() + 2);
        }
        entry.cullBox = box;
        entry.affectedByCulling = invoker.cryolite$affectedByCulling(entity);
    }

    /**
     * Deferral counts keyed by entity type, reason and entry state, filled only while countNull is
     * set.
     */
    public static final HashMap<String, int[]> NULL_COUNT = new HashMap<>();

    /**
     * Always returns null, which tells the caller to use the vanilla check.
     */
    private static @Nullable Boolean nul(Entity entity, String reason) {
        if (countNull) {
            NULL_COUNT.computeIfAbsent(
                EntityType.getKey(entity.getType()) + " | " + reason + (((EntryHolder) entity).cryolite$entry() == null ? " | entry=null" : " | entry state=" + ((EntryHolder) entity).cryolite$entry().state),
                k -> new int[1]
            )[0]++;
        }
        return null;
    }

    /**
     * Early culling decision for frozen entities. Returns null to defer to the vanilla check and FALSE to
     * skip the entity; regions found visible are collected for appendRegionMarkers.
     */
    public static @Nullable Boolean fastShouldRender(Entity entity, Object frustum, double camX, double camY, double camZ) {
        // FALSE skips the entity entirely; interaction and marker entities get FALSE whenever this
        // is enabled, even when nothing is frozen.
        if (!enabled) return nul(entity, "disabled/empty");
        final EntityType<?> type = entity.getType();
        if (type == EntityTypes.INTERACTION || type == EntityTypes.MARKER) return Boolean.FALSE;
        if (ENTITIES.isEmpty()) return nul(entity, "disabled/empty");

        FrozenEntry entry = ((EntryHolder) entity).cryolite$entry();
        // The entry is used only if it still belongs to this entity and generation, is frozen with
        // a region and cull box, and no event has forced the full path within the last two frames.
        if (entry == null || entry.generation != generation || entry.subject != entity
            || entry.state != FrozenEntry.State.FROZEN || entry.region == null || entry.cullBox == null || frame < entry.fullPathUntil) return nul(entity, "no entry/generation/state/region/cullBox");

        // Under these conditions the function results must be the same as the usual execution path.
        final boolean due = frame >= entry.nextCheckFrame;
        if (entry.lightDirty) return nul(entity, "moved/lightDirty/pose");
        if (!samePose(entry, entity)) return nul(entity, "moved/lightDirty/pose");
        if (entry.shadowTemplate != null && entityShadowsOption) {
            double dx = entity.getX() - camX;
            double dy = entity.getY() - camY;
            double dz = entity.getZ() - camZ;
            // Entities with a shadow within 16 blocks take the full path so updateShadow keeps
            // their shadows fresh.
            if (dx * dx + dy * dy + dz * dz < 256.0) return nul(entity, "shadow-near");
        }
        entry.lastSeenFrame = frame;

        Region region = entry.region;
        // Visibility is decided once per region, frame and frustum by the first member seen; later
        // members reuse visOk, and visible regions are collected per frustum for
        // appendRegionMarkers, which consumes them.
        if (region.visFrame != frame || region.visFrustum != frustum) {
            region.visFrame = frame;
            region.visFrustum = frustum;
            // The first member seen this frame stands in for the whole region.
            region.fastRepresentative = entry;
            if (region.cullDirty) region.updateCulling();
            // A region without a cull box counts as not visible.
            boolean visible = region.cullBox != null
                && (region.alwaysVisible || ((Frustum) frustum).isVisible(region.cullBox));
            if (visible) {
                // Visible only while some entity member is within its render distance; the answer is
                // reused for up to 8 frames while the camera stays in place.
                boolean inRange;
                // The range answer is recomputed when the region changed, after 8 frames, or when
                // the camera moved 0.5 or more in summed axis distance, e.g. a move of (0.3, 0.3,
                // 0) sums to 0.6.
                if (region.cullDirty
                    || frame - region.entRangeFrame >= 8
                    || !(Math.abs(camX - region.entRangeX) + Math.abs(camY - region.entRangeY) + Math.abs(camZ - region.entRangeZ) < 0.5)) {
                    inRange = false;
                    for (FrozenEntry member : region.members) {
                        if (member.subject instanceof Entity e && member.cullBox != null
                            && withinRenderDistance(member, e, camX, camY, camZ)) {
                            inRange = true;
                            break;
                        }
                    }
                    region.entRangeFrame = frame;
                    region.entRangeOk = inRange;
                    region.entRangeX = camX;
                    region.entRangeY = camY;
                    region.entRangeZ = camZ;
                } else {
                    inRange = region.entRangeOk;
                }
                visible = inRange;
            }
            region.visOk = visible;
            if (visible) VISIBLE_REGIONS.computeIfAbsent(frustum, k -> new ArrayList<>()).add(region);
        }
        // A due entry in a visible region takes the full path so extraction can schedule its
        // verification; everything else returns FALSE and is drawn through its region's marker.
        if (due && region.visOk) return nul(entity, "due");
        return Boolean.FALSE;
    }

    /** Append one marker per region found visible in the given frustum. */
    public static void appendRegionMarkers(Object frustum, List<EntityRenderState> output, long chunkFadeMillis) {
        // Removing the list means each frustum's regions are appended at most once.
        List<Region> regions = VISIBLE_REGIONS.remove(frustum);
        if (regions == null || level == null) return;
        Minecraft mc = Minecraft.getInstance();
        for (Region region : regions) {
            if (region.occluded) continue;
            FrozenEntry representative = region.fastRepresentative;
            // The representative may have been thawed or moved to another region since it was
            // chosen.
            if (representative == null || representative.region != region) continue;
            // Skip regions whose section is inside the build height but not compiled and visible yet.
            BlockPos origin = new BlockPos(region.originX, region.originY, region.originZ);
            if (!level.isOutsideBuildHeight(origin.getY())
                && !mc.levelRenderer.isSectionCompiledAndVisible(origin, chunkFadeMillis)) continue;
            // Region markers carry no shadow; near shadows come from the per-entity path.
            EntityMarkerState marker = representative.entityMarker();
            marker.shadowPieces.clear();
            output.add(marker);
        }
    }

    /** Remember the extracted state of an entity flagged for capture until it is submitted. */
    public static void onEntityExtracted(Entity entity, EntityRenderState state) {
        // Only entries flagged by flagCaptureIfDue and still owned by this entity are remembered,
        // keyed by the identity of the state object.
        FrozenEntry entry = ENTITIES.get(entity.getId());
        if (entry != null && entry.subject == entity && entry.captureOnSubmit) {
            pendingEntityStates.put(state, entry);
        }
    }

    /** Entity state was submitted; capture the subject if it was flagged for capture. */
    public static void onSubmitEntity(EntityRenderState state, CameraRenderState camera) {
        // The current map is checked first, then last frame's map; removing the state means each
        // submit captures at most once.
        if (pendingEntityStates.isEmpty() && previousPendingEntityStates.isEmpty()) return;
        FrozenEntry entry = pendingEntityStates.remove(state);
        if (entry == null) entry = previousPendingEntityStates.remove(state);
        if (entry == null || !entry.captureOnSubmit) return;
        entry.captureOnSubmit = false;
        if ((entry.state == FrozenEntry.State.NEW || entry.state == FrozenEntry.State.CANDIDATE)
            && WorkTimer.captureBudgetLeft()) {
            // A view-dependent state would not hash the same from another angle, so the entry is
            // marked UNFREEZABLE and retried after 600 frames.
            if (facesCamera(state)) {
                // Name tags, billboards, fire and glow change with the view; back off before trying again.
                entry.state = FrozenEntry.State.UNFREEZABLE;
                entry.nextCheckFrame = frame + 600;
            } else {
                onCandidateCaptured(entry, captureEntity(entry, state, camera));
            }
        }
    }

    /**
     * True for name tags, fire, glow, and display entities whose billboard mode is anything other
     * than FIXED.
     */
    private static boolean facesCamera(EntityRenderState state) {
        return state.nameTag != null || state.displayFireAnimation || state.appearsGlowing()
            || state instanceof DisplayEntityRenderState display && display.renderState != null
            && display.renderState.billboardConstraints() != Display.BillboardConstraints.FIXED;
    }

    /**
     * Snapshots the pose that samePose later compares, keeps the submitted state as the shadow
     * template, and records the display state identities and render offset.
     */
    private static @Nullable Captured captureEntity(FrozenEntry entry, EntityRenderState state, CameraRenderState camera) {
        statCaptures++;
        countCapture(entry, "c");
        Entity entity = (Entity) entry.subject;
        entry.x = entity.getX();
        entry.y = entity.getY();
        entry.z = entity.getZ();
        entry.yRot = entity.getYRot();
        entry.xRot = entity.getXRot();
        if (entity instanceof LivingEntity living) {
            entry.yHeadRot = living.yHeadRot;
            entry.yBodyRot = living.yBodyRot;
        }
        entry.shadowTemplate = state;
        if (entity instanceof Display display) {
            entry.displayState = display.renderState();
            entry.displaySubState = displaySubState(display);
        }
        EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(state);
        entry.renderOffset = renderer.getRenderOffset(state);

        // Light is sampled at the entity's light probe position, in the block containing it.
        rememberLight(entry, BlockPos.containing(entity.getLightProbePosition(1.0f)));
        long section = sectionOf(entity.blockPosition());
        // The section key changes only while the entry has no region, so an entry already in a
        // region keeps drawing there.
        if (section != entry.sectionKey) {
            if (entry.region == null) entry.sectionKey = section;
            // Moves away from the region's section are detected through samePose().
        }
        return timed(entry, () -> CaptureEngine.captureEntity(state, origin(regionFor(entry)), camera));
    }

    /**
     * Returned objects are compared by identity in samePose, so a new sub-state instance counts as
     * a change.
     */
    private static @Nullable Object displaySubState(Display display) {
        return switch (display) {
            case Display.BlockDisplay block -> block.blockRenderState();
            case Display.ItemDisplay item -> item.itemRenderState();
            case Display.TextDisplay text -> text.textRenderState();
            default -> null;
        };
    }

    /**
     * Whether position, rotation, display state and living pose still match the frozen capture.
     */
    private static boolean samePose(FrozenEntry entry, Entity entity) {
        // Compares exactly, with no tolerance; being hurt or dying, or an armor stand hit within
        // the last 6 game ticks, also counts as a change.
        if (entity.getX() != entry.x || entity.getY() != entry.y || entity.getZ() != entry.z
            || entity.getYRot() != entry.yRot || entity.getXRot() != entry.xRot) return false;
        if (entity instanceof Display display && (display.renderState() != entry.displayState
            || displaySubState(display) != entry.displaySubState)) return false;
        if (entity instanceof LivingEntity living) {
            if (living.yHeadRot != entry.yHeadRot || living.yBodyRot != entry.yBodyRot
                || living.hurtTime > 0 || living.deathTime > 0) return false;
            if (living instanceof ArmorStand stand && entity.level().getGameTime() - stand.lastHit < 6) return false;
        }
        return true;
    }

    // ---- light tracking ----

    private static boolean lightChanged(FrozenEntry entry) {
        // Without a dirty flag from onSectionDirty the light is sampled once every 256 frames,
        // staggered by key; key 5 is checked when (frame + 5) & 255 is 0, i.e. frames 251, 507,
        // and so on.
        BlockPos pos = entry.lightPos;
        if (pos == null || level == null) return false;
        if (!entry.lightDirty && ((frame + entry.key) & 0xff) != 0) return false;
        entry.lightDirty = false;
        entry.lightCheckedFrame = frame;
        int light = LightCoordsUtil.getLightCoords(level, pos);
        if (light == entry.light) return false;

        // Changes count as one streak within 20 frames when light rewrites are on, 200 otherwise;
        // a third change in a streak marks the entry animated.
        boolean recent = frame - entry.lastChangeFrame < (entry.lightRewrites ? 20 : 200);
        int changes = recent ? entry.changeCount + 1 : 1;
        entry.lastChangeFrame = frame;
        if (changes >= 3) {
            markAnimated(entry);
            return true;
        }
        // withLight predicts the capture under the new light; the prediction is null when nothing
        // is captured.
        Captured rewritten = entry.captured == null ? null
            : CaptureEngine.withLight(entry.captured, entry.light, light);
        // With rewrites enabled the capture is relit in place and stays frozen; the region
        // rebuilds from the rewritten data.
        if (entry.lightRewrites && rewritten != null) {
            statLightRewrites++;
            entry.captured = rewritten;
            entry.hash = rewritten.hash();
            entry.light = light;
            entry.lastLightRewriteFrame = frame;
            entry.changeCount = changes;
            entry.markerStale = true;
            if (entry.region != null) entry.region.dirty = true;
            return false;
        }
        // Otherwise the entry is thawed with no cooldown and keeps the prediction, so
        // onCandidateCaptured can enable rewrites if the next real capture hashes the same;
        // returning true sends this frame down the vanilla path.
        thaw(entry, 0);
        entry.changeCount = changes;
        entry.lightPrediction = rewritten;
        return true;
    }

    private static void rememberLight(FrozenEntry entry, BlockPos pos) {
        // Registers the entry in LIGHT_WATCH only when its light section changed, so repeated
        // calls do not add duplicates.
        entry.lightPos = pos.immutable();
        entry.lightSection = sectionOf(pos);
        entry.lightCheckedFrame = frame;
        entry.lightDirty = false;
        entry.light = level == null ? 0 : LightCoordsUtil.getLightCoords(level, pos);
        if (entry.lightWatchSection != entry.lightSection) {
            unwatchLight(entry);
            LIGHT_WATCH.computeIfAbsent(entry.lightSection, k -> new ArrayList<>()).add(entry);
            entry.lightWatchSection = entry.lightSection;
        }
    }

    private static void unwatchLight(FrozenEntry entry) {
        // Long.MIN_VALUE marks an entry that is not watched.
        if (entry.lightWatchSection == Long.MIN_VALUE) return;
        List<FrozenEntry> list = LIGHT_WATCH.get(entry.lightWatchSection);
        if (list != null) {
            list.remove(entry);
            if (list.isEmpty()) LIGHT_WATCH.remove(entry.lightWatchSection);
        }
        entry.lightWatchSection = Long.MIN_VALUE;
    }

    public static void onSectionDirty(int x, int y, int z) {
        // Only sets a flag; the actual light comparison runs at the entry's next lightChanged
        // call.
        if (!enabled || LIGHT_WATCH.isEmpty()) return;
        List<FrozenEntry> list = LIGHT_WATCH.get(SectionPos.asLong(x, y, z));
        if (list != null) for (FrozenEntry entry : list) entry.lightDirty = true;
    }

    /**
     * Whether the entity is within its render distance. The squared distance limit of
     * shouldRenderAtSqrDistance is found by bisection and cached per view scale.
     */
    private static boolean withinRenderDistance(FrozenEntry entry, Entity entity,
            double camX, double camY, double camZ) {
        // The limit is cached per entry until the view scale changes or onEntityData sets it to
        // NaN, which never equals a scale.
        double scale = Entity.getViewScale();
        if (entry.renderLimitScale != scale) {
            entry.renderLimitScale = scale;
            double lo = 0;
            double hi = 1;
            // Grows hi by 4x from 1 until the entity would not render or 1e12 is reached; if it
            // renders below 4096, lo ends at 1024 and hi at 4096.
            while (entity.shouldRenderAtSqrDistance(hi) && hi < 1.0e12) {
                lo = hi;
                hi *= 4;
            }
            // An entity that does not render even at distance 0 gets a limit of 0 and is never in
            // range.
            if (!entity.shouldRenderAtSqrDistance(0)) {
                hi = 0;
            } else {
                // Halves [lo, hi] at most 60 times until it is narrower than 1e-6; hi, the
                // smallest failing distance found, becomes the limit.
                for (int i = 0; i < 60 && hi - lo > 1.0e-6; i++) {
                    double mid = (lo + hi) * 0.5;
                    if (entity.shouldRenderAtSqrDistance(mid)) lo = mid;
                    else hi = mid;
                }
            }
            entry.renderLimitSq = hi;
        }
        double dx = entity.getX() - camX;
        double dy = entity.getY() - camY;
        double dz = entity.getZ() - camZ;
        return dx * dx + dy * dy + dz * dz < entry.renderLimitSq;
    }

    /**
     * Only pulls nextCheckFrame earlier; for a frozen entry last verified at frame 100 with
     * eventGap 8, a call at frame 104 sets the check no sooner than 108.
     */
    private static void checkSoon(FrozenEntry entry) {
        // Frozen entries are not verified sooner than their event gap after the last verification.
        long earliest = entry.state == FrozenEntry.State.FROZEN
            ? Math.max(frame, entry.lastVerifyFrame + entry.eventGap) : frame;
        entry.nextCheckFrame = Math.min(entry.nextCheckFrame, earliest);
    }

    // ---- state machine ----

    private static boolean verifyDue(FrozenEntry entry) {
        // Consumes one unit of the per-frame budget only when due, and never schedules a second
        // verification while one is still pending.
        if (frame < entry.nextCheckFrame || verifyBudget <= 0 || entry.verifyState != null) return false;
        verifyBudget--;
        return true;
    }

    private static void flagCaptureIfDue(FrozenEntry entry) {
        // ANIMATED and UNFREEZABLE entries wait out their backoff, then restart as NEW with a
        // cleared change count.
        if (entry.state == FrozenEntry.State.ANIMATED || entry.state == FrozenEntry.State.UNFREEZABLE) {
            if (frame < entry.nextCheckFrame) return;
            entry.state = FrozenEntry.State.NEW;
            entry.changeCount = 0;
        }
        // Flags at most one capture at a time; captureOnSubmit stays set until a submit consumes
        // it.
        if (frame < entry.nextCheckFrame || captureBudget <= 0 || entry.captureOnSubmit) return;
        captureBudget--;
        entry.captureOnSubmit = true;
    }

    /**
     * Example path: a NEW capture with hash A becomes CANDIDATE and is retried 8 frames later; a
     * second capture with hash A freezes it, while a differing one records the new hash, and a
     * second differing candidate capture marks the entry animated.
     */
    private static void onCandidateCaptured(FrozenEntry entry, @Nullable Captured captured) {
        // A light prediction that matches the real capture proves relighting reproduces it, which
        // enables rewrites for this entry.
        if (entry.lightPrediction != null && captured != null) {
            entry.lightRewrites = entry.lightPrediction.hash() == captured.hash();
        }
        entry.lightPrediction = null;
        if (captured == null) {
            entry.state = FrozenEntry.State.UNFREEZABLE;
            // A subject that cannot be captured is retried after 1200 frames.
            entry.nextCheckFrame = frame + 1200;
        } else if (captured.animatedHint()) {
            markAnimated(entry);
        } else if (entry.state == FrozenEntry.State.CANDIDATE && captured.hash() == entry.hash) {
            freeze(entry, captured);
        } else {
            if (entry.state == FrozenEntry.State.CANDIDATE) explainDifference(entry, captured);
            if (entry.state == FrozenEntry.State.CANDIDATE && ++entry.changeCount >= 2) {
                markAnimated(entry);
            } else {
                entry.state = FrozenEntry.State.CANDIDATE;
                entry.hash = captured.hash();
                entry.lastCandidate = captured;
                entry.nextCheckFrame = frame + CANDIDATE_DELAY;
            }
        }
    }

    // Opt-in diagnosis: -Dcryolite.debugDiff=true logs, once per subject type, the first
    // rendered vertex attribute that differs between two captures.
    private static final boolean DEBUG_DIFF = Boolean.getBoolean("cryolite.debugDiff");

    /**
     * Keys already logged, so each diagnostic fires once per key.
     */
    private static final Set<String> EXPLAINED = new HashSet<>();

    private static void explainDifference(FrozenEntry entry, Captured now) {
        // Nothing is logged without debugDiff or without an earlier candidate to compare.
        if (!DEBUG_DIFF || entry.lastCandidate == null) return;
        String type = entry.subject instanceof Entity e ? e.getType().toShortString()
            : entry.subject.getClass().getSimpleName();
        if (!EXPLAINED.add(type)) return;
        Captured before = entry.lastCandidate;
        // Reports the first difference: part count, then a part's render type or byte length, then
        // the first differing byte.
        if (before.parts().size() != now.parts().size()) {
            LOG.info("[CRYOLITE] diff {}: part count {} -> {}", type, before.parts().size(), now.parts().size());
            return;
        }
        for (int i = 0; i < now.parts().size(); i++) {
            Captured.Part a = before.parts().get(i);
            Captured.Part b = now.parts().get(i);
            if (a.renderType() != b.renderType() || a.vertices().length != b.vertices().length) {
                LOG.info("[CRYOLITE] diff {}: part {} type {} -> {}, bytes {} -> {}", type, i, a.renderType(),
                    b.renderType(), a.vertices().length, b.vertices().length);
                return;
            }
            for (int j = 0; j < a.vertices().length; j++) {
                if (a.vertices()[j] != b.vertices()[j]) {
                    // Maps the byte to its vertex and attribute: in a 32-byte vertex format, byte
                    // 37 is vertex 1 at offset 5, which falls in whichever element spans offset 5.
                    int stride = b.format().getVertexSize();
                    int offset = j % stride;
                    String attribute = "?";
                    for (VertexFormatElement element : b.format().getElements()) {
                        if (offset >= element.offset() && offset < element.offset() + element.format().blockSize()) {
                            attribute = element.name();
                        }
                    }
                    // Only differences in position, color, UV or normal are reported.
                    if (!attribute.equals("Position") && !attribute.equals("Color") && !attribute.startsWith("UV")
                        && !attribute.equals("Normal")) continue;
                    // Logs the render type text up to its first colon.
                    LOG.info("[CRYOLITE] diff {}: vertex {} attribute {} ({})", type, j / stride, attribute, b.renderType().toString().split(":")[0]);
                    return;
                }
            }
        }
        LOG.info("[CRYOLITE] diff {}: parts equal but hash differs", type);
    }

    /**
     * Compares a verification capture with the frozen hash; event-triggered means the verification
     * came earlier than the regular interval, as scheduled by checkSoon.
     */
    private static void verify(FrozenEntry entry, @Nullable Captured captured) {
        statVerifies++;
        boolean eventTriggered = frame - entry.lastVerifyFrame < entry.verifyInterval;
        entry.lastVerifyFrameBefore = entry.lastVerifyFrame;
        entry.lastVerifyFrame = frame;
        // A failed capture thaws the entry with a 1200-frame cooldown and marks it UNFREEZABLE.
        if (captured == null) {
            thaw(entry, 1200);
            entry.state = FrozenEntry.State.UNFREEZABLE;
        } else if (captured.hash() == entry.hash) {
            // A match after an event doubles eventGap up to 64, so repeated harmless events are
            // verified less often.
            if (eventTriggered) entry.eventGap = Math.min(entry.eventGap * 2, 64);
            // Each match doubles the interval, 40, 80, 160, 320 and 640 with the default cap.
            entry.verifyInterval = Math.min(entry.verifyInterval * 2, maxVerifyInterval);
            // The key times a constant, shifted right by 58, adds 0 to 63 frames per entry, so
            // entries frozen together do not all verify in the same frame.
            entry.nextCheckFrame = frame + entry.verifyInterval + (entry.key * 2654435769L >>> 58);
        } else {
            statChanges++;
            // A change after a light rewrite since the previous verification disables light rewrites.
            if (entry.lastLightRewriteFrame > entry.lastVerifyFrameBefore) entry.lightRewrites = false;
            if (DEBUG_DIFF) {
                // Keep the old capture to compare it against the new state for diagnostic purposes.
                Captured before = entry.captured;
                entry.lastCandidate = before;
                String type = entry.subject instanceof Entity e ? e.getType().toShortString()
                    : entry.subject.getClass().getSimpleName();
                if (EXPLAINED.add("verify#" + type)) {
                    LOG.info("[CRYOLITE] verify change {} light {} -> {} event={}", type, entry.light,
                        level == null ? -1 : LightCoordsUtil.getLightCoords(level,
                            entry.subject instanceof Entity entity ? entity.blockPosition()
                                : ((BlockEntity) entry.subject).getBlockPos()),
                        eventTriggered);
                    // Removing the plain type key lets explainDifference log this type again.
                    EXPLAINED.remove(type);
                    explainDifference(entry, captured);
                }
            }
            // After a real change, events again trigger verification after a gap of 1 frame.
            entry.eventGap = 1;
            boolean recent = frame - entry.lastChangeFrame < 200;
            entry.changeCount = recent ? entry.changeCount + 1 : 1;
            entry.lastChangeFrame = frame;
            // Three changes within 200 frames of each other, or an animation hint, mark the entry
            // animated; otherwise the new capture replaces the frozen one in place.
            if (captured.animatedHint() || entry.changeCount >= 3) {
                markAnimated(entry);
            } else {
                entry.captured = captured;
                entry.hash = captured.hash();
                entry.markerStale = true;
                entry.verifyInterval = 20; // Check again soon after a change.
                entry.nextCheckFrame = frame + entry.verifyInterval;
                if (entry.region != null) entry.region.dirty = true;
            }
        }
    }

    /**
     * Joins the section's region and marks it for rebuild; the change streak and animated streak
     * reset only when the last change was 200 or more frames ago.
     */
    private static void freeze(FrozenEntry entry, Captured captured) {
        entry.markerStale = true;
        entry.state = FrozenEntry.State.FROZEN;
        entry.captured = captured;
        entry.hash = captured.hash();
        if (frame - entry.lastChangeFrame >= 200) {
            entry.changeCount = 0;
            entry.animatedStreak = 0;
        }
        entry.verifyInterval = 40;
        entry.nextCheckFrame = frame + entry.verifyInterval;
        Region region = regionFor(entry);
        entry.region = region;
        region.members.add(entry);
        region.dirty = true;
        region.cullDirty = true;
        if (entry.subject instanceof Entity entity) {
            prepareFastCulling(entry, entity);
        } else if (entry.subject instanceof BlockEntity be) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            BlockEntityRenderer<BlockEntity, BlockEntityRenderState>
                renderer = (BlockEntityRenderer) Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(be);
            // Block entities without a renderer get a view distance of 64 blocks.
            entry.viewDistance = renderer == null ? 64 : renderer.getViewDistance();
        }
    }

    /**
     * Leaves the region, drops the capture and any pending verification or capture flag, and
     * restarts the entry as NEW after coolDown frames.
     */
    private static void thaw(FrozenEntry entry, int coolDown) {
        if (entry.region != null) {
            entry.region.members.remove(entry);
            entry.region.dirty = true;
            entry.region.cullDirty = true;
            entry.region = null;
        }
        entry.captured = null;
        entry.verifyState = null;
        entry.captureOnSubmit = false;
        entry.state = FrozenEntry.State.NEW;
        entry.nextCheckFrame = frame + coolDown;
    }

    /**
     * Backoff is 100 shifted left by the streak, capped at 6: 200 frames at streak 1 up to 6400 at
     * streak 6.
     */
    private static void markAnimated(FrozenEntry entry) {
        thaw(entry, 0);
        entry.state = FrozenEntry.State.ANIMATED;
        entry.animatedStreak = Math.min(entry.animatedStreak + 1, 6);
        entry.nextCheckFrame = frame + (100L << entry.animatedStreak);
    }

    // ---- submit ----

    /**
     * Everything for one marker: a pending verification capture, the lazy region rebuild, and the
     * submission of the region's draws once per frame and collector.
     */
    public static void onSubmitMarker(FrozenEntry entry, SubmitNodeCollector collector, CameraRenderState camera,
            Matrix4fc subjectPose, double sx, double sy, double sz) {
        // A pending verification is dropped without budget, and verifyDue may schedule it again
        // later.
        if (entry.verifyState != null && !WorkTimer.captureBudgetLeft()) entry.verifyState = null;
        if (entry.verifyState != null) {
            Object pending = entry.verifyState;
            entry.verifyState = null;
            Region target = regionFor(entry);
            countCapture(entry, "v");
            // The light baseline is refreshed before the verification capture, so the new capture
            // and light match.
            if (entry.lightPos != null) rememberLight(entry, entry.lightPos);
            if (pending instanceof BlockEntityRenderState state) {
                statCaptures++;
                Captured c = timed(entry, () -> CaptureEngine.captureBlockEntity(state, origin(target), camera));
                verify(entry, c);
            } else if (pending instanceof EntityRenderState entityState) {
                statCaptures++;
                Captured c = timed(entry, () -> CaptureEngine.captureEntity(entityState, origin(target), camera));
                verify(entry, c);
            }
        }
        Region region = entry.region;
        if (region == null) return;
        // Several markers can reach the same region; only the first per frame and collector
        // submits its draws.
        if (region.lastSubmitFrame == frame && region.lastCollector == collector) return;
        region.lastSubmitFrame = frame;
        region.lastCollector = collector;

        // The rebuild returns its byte count for WorkTimer; old buffers go to RELEASE.
        if (region.dirty) {
            long start = System.nanoTime();
            long bytes = region.rebuild(RELEASE);
            WorkTimer.addRebuild(System.nanoTime() - start, bytes);
        }

        // Region geometry is stored relative to the region origin, so the subject's pose is
        // shifted by origin minus subject position; e.g. origin x 48 and subject x 50.5 shift by
        // -2.5.
        Matrix4f pose = new Matrix4f(subjectPose).translate(
            (float) (region.originX - sx), (float) (region.originY - sy), (float) (region.originZ - sz));
        // Refreshes each member's inRange flag once per frame.
        updateRange(region);
        for (RegionDraw draw : region.draws) {
            OrderedSubmitNodeCollector target = collector.order(draw.order());
            RenderPhaseKey<SubmitNode> phase = phaseKey(draw.phaseIndex());
            boolean sort = draw.sorted() && !Minecraft.getInstance().gameRenderer.useImprovedTransparency()
                && !debugNoSort;
            // Honor each member's own render distance: when some members are out of range, only the
            // quad runs of in-range members are submitted; sorted draws collect them as ranges.
            if (region.allInRange) {
                // With every member in range the whole draw is submitted; sorted draws take quad
                // ranges as start/count pairs, here one pair covering indexCount / 6 quads.
                int[] all = sort ? new int[] {0, draw.indexCount() / 6} : null;
                target.submitSpecial(phase, new FrozenSubmit(draw, pose, 0, draw.indexCount(), all));
                continue;
            }
            IntArrayListHolder sortedRanges = sort ? new IntArrayListHolder() : null;
            FrozenEntry[] owners = draw.owners();
            int i = 0;
            // Merges adjacent in-range owners whose quads follow each other into one run: owners
            // with quads [0,4), [4,6), [6,10) and the middle one out of range give runs (0,4) and
            // (6,4).
            while (i < owners.length) {
                if (!owners[i].inRange) { i++; continue; }
                int start = draw.firstQuad()[i];
                int end = start + draw.quadCount()[i];
                int j = i + 1;
                while (j < owners.length && owners[j].inRange && draw.firstQuad()[j] == end) {
                    end += draw.quadCount()[j];
                    j++;
                }
                if (sortedRanges != null) {
                    sortedRanges.add(start, end - start);
                } else {
                    // Unsorted runs are submitted as index ranges, 6 indices per quad, e.g. run
                    // (6,4) is offset 36 and count 24.
                    target.submitSpecial(phase, new FrozenSubmit(draw, pose, start * 6, (end - start) * 6, null));
                }
                i = j;
            }
            // Sorted draws collect all runs into one submission; with no run in range nothing is
            // submitted.
            if (sortedRanges != null && sortedRanges.size > 0) {
                target.submitSpecial(phase, new FrozenSubmit(draw, pose, 0, 0, sortedRanges.toArray()));
            }
        }
    }

    /**
     * Flat list of start/count pairs whose backing array doubles when full.
     */
    private static final class IntArrayListHolder {
        int[] values = new int[8];
        int size;

        void add(int start, int count) {
            if (size + 2 > values.length) values = Arrays.copyOf(values, values.length * 2);
            values[size++] = start;
            values[size++] = count;
        }

        int[] toArray() {
            return Arrays.copyOf(values, size);
        }
    }

    /**
     * The buffer is closed at the start of the next frame.
     */
    public static void releaseLater(GpuBuffer buffer) {
        RELEASE.add(buffer);
    }

    /**
     * Per-member render distance check, updated once per frame.
     */
    private static void updateRange(Region region) {
        // Block entities compare distance from the block centre with their view distance, e.g. 64
        // blocks means under 4096 squared; entities use withinRenderDistance.
        if (region.rangeFrame == frame) return;
        region.rangeFrame = frame;
        Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
        boolean all = true;
        for (FrozenEntry member : region.members) {
            boolean in;
            if (member.subject instanceof BlockEntity be) {
                BlockPos pos = be.getBlockPos();
                double dx = pos.getX() + 0.5 - cam.x;
                double dy = pos.getY() + 0.5 - cam.y;
                double dz = pos.getZ() + 0.5 - cam.z;
                in = dx * dx + dy * dy + dz * dz < (double) member.viewDistance * member.viewDistance;
            } else {
                in = withinRenderDistance(member, (Entity) member.subject, cam.x, cam.y, cam.z);
            }
            member.inRange = in;
            all &= in;
        }
        region.allInRange = all;
    }

    // ---- block entity region markers ----

    private static final Map<Object, List<Region>> BE_VISIBLE_REGIONS = new IdentityHashMap<>();
    /**
     * Set by requestLive and turned into one frame of sampling by beginFrame.
     */
    private static boolean liveRequested;
    /**
     * When set, draws are never submitted as sorted.
     */
    public static boolean debugNoSort;
    /**
     * The pass currently collecting regions; fastBlockEntity does nothing while it is null.
     */
    private static @Nullable Object blockEntityPass;

    /** Start of a block entity pass; frozen block entities seen in it are collected per region. */
    public static void beginBlockEntityPass(Object pass) {
        // Must be called before fastBlockEntity in a pass; endBlockEntityPass with the same object
        // appends the collected markers.
        blockEntityPass = pass;
    }

    /** Append one marker per region with frozen block entities seen in this pass. */
    public static void endBlockEntityPass(Object pass, List output) {
        // Only clears the pass it is given, so a later pass is not ended by an older one.
        if (blockEntityPass == pass) blockEntityPass = null;
        List<Region> regions = BE_VISIBLE_REGIONS.remove(pass);
        if (regions == null) return;
        for (Region region : regions) {
            FrozenEntry representative = region.beRepresentative;
            if (!region.occluded && representative != null && representative.region == region)
                output.add(representative.blockEntityMarker());
        }
    }

    public static boolean fastBlockEntity(BlockEntity be, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress,
            boolean isGloballyRendered) {
        // Returns true to skip vanilla for this block entity; it returns false for mining, global
        // rendering, events within the last two frames, a due check or pending light, so the full
        // path can act.
        Object pass = blockEntityPass;
        if (!enabled || pass == null || isGloballyRendered || breakProgress != null || BLOCK_ENTITIES.isEmpty()) return false;
        FrozenEntry entry = ((EntryHolder) be).cryolite$entry();
        if (entry == null || entry.generation != generation || entry.subject != be
            || entry.state != FrozenEntry.State.FROZEN || entry.region == null || frame < entry.fullPathUntil
            || frame >= entry.nextCheckFrame || be.getLevel() != level || entry.lightDirty) return false;
        entry.lastSeenFrame = frame;
        Region region = entry.region;
        // The first member seen per region and pass becomes the representative whose marker stands
        // for the region.
        if (region.bePassFrame != frame || region.bePass != pass) {
            region.bePassFrame = frame;
            region.bePass = pass;
            region.beRepresentative = entry;
            BE_VISIBLE_REGIONS.computeIfAbsent(pass, k -> new ArrayList<>()).add(region);
        }
        return true;
    }

    /**
     * Keys are created once per index and reused; each one selects that index from the
     * collection's phases, e.g. index 3 with no keys yet creates keys 0 to 3.
     */
    private static RenderPhaseKey<SubmitNode> phaseKey(int index) {
        if (index >= phaseKeys.length) {
            RenderPhaseKey<SubmitNode>[] keys = new RenderPhaseKey[index + 1];
            System.arraycopy(phaseKeys, 0, keys, 0, phaseKeys.length);
            for (int i = phaseKeys.length; i <= index; i++) {
                int phase = i;
                keys[i] = new RenderPhaseKey<>(collection -> collection.allPhases().get(phase));
            }
            phaseKeys = keys;
        }
        return phaseKeys[index];
    }

    // ---- events ----

    public static void onBlockChanged(BlockPos pos) {
        // A changed block forces the full path for two frames; an entry whose block entity was
        // replaced is removed, otherwise it is checked soon.
        if (!enabled || BLOCK_ENTITIES.isEmpty()) return;
        FrozenEntry entry = BLOCK_ENTITIES.get(pos.asLong());
        if (entry == null) return;
        entry.fullPathUntil = frame + 2;
        if (level != null && level.getBlockEntity(pos) != entry.subject) {
            // The block entity at this position was replaced; drop the stale entry.
            remove(entry);
        } else {
            countEvent("block", entry);
            checkSoon(entry);
        }
    }

    /** Block entity data arrived: use the full path for two frames and check the entry soon. */
    public static void onBlockEntityData(BlockPos pos) {
        FrozenEntry entry = BLOCK_ENTITIES.get(pos.asLong());
        // Only existing entries react; no entry is created here.
        if (entry == null) return;
        entry.fullPathUntil = frame + 2;
        countEvent("beData", entry);
        checkSoon(entry);
    }

    public static void onEntityData(int id) {
        FrozenEntry entry = ENTITIES.get(id);
        if (entry == null) return;
        // Entity data forces the full path for two frames and a check soon.
        entry.fullPathUntil = frame + 2;
        entry.renderLimitScale = Double.NaN; // Forces the render distance limit to be recomputed.
        countEvent("entityData", entry);
        checkSoon(entry);
    }

    public static void onEntityRemoved(int id) {
        FrozenEntry entry = ENTITIES.get(id);
        // Drops the entry, its region membership and light watch.
        if (entry != null) remove(entry);
    }

    public static void onSectionsChanged(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Ranges are inclusive section coordinates; only block entity entries are listed in
        // BY_SECTION.
        if (!enabled || BY_SECTION.isEmpty()) return;
        for (int x = minX; x <= maxX; x++) for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) {
            List<FrozenEntry> list = BY_SECTION.get(SectionPos.asLong(x, y, z));
            if (list == null) continue;
            for (FrozenEntry entry : list) {
                countEvent("section", entry);
                checkSoon(entry);
            }
        }
    }

    // ---- bookkeeping ----

    private static FrozenEntry blockEntityEntry(BlockEntity be) {
        // Looks first at the entry cached on the block entity, then by position; a different block
        // entity at the same position has its entry removed before a new one is made.
        FrozenEntry own = ((EntryHolder) be).cryolite$entry();
        if (own != null && own.generation == generation && own.subject == be) return own;
        BlockPos pos = be.getBlockPos();
        long key = pos.asLong();
        FrozenEntry entry = BLOCK_ENTITIES.get(key);
        if (entry != null && entry.subject == be) {
            ((EntryHolder) be).cryolite$setEntry(entry);
            return entry;
        }
        if (entry != null) remove(entry);
        long section = sectionOf(pos);
        entry = new FrozenEntry(be, key, section);
        entry.generation = generation;
        ((EntryHolder) be).cryolite$setEntry(entry);
        // Block entities become eligible for capture on their first sighting.
        entry.nextCheckFrame = frame; // Don't wait a few frames until the first capture.
        BLOCK_ENTITIES.put(key, entry);
        BY_SECTION.computeIfAbsent(section, k -> new ArrayList<>()).add(entry);
        return entry;
    }

    private static FrozenEntry entityEntry(Entity entity) {
        // Same lookup as for block entities, keyed by entity id; entity entries are not added to
        // BY_SECTION.
        FrozenEntry own = ((EntryHolder) entity).cryolite$entry();
        if (own != null && own.generation == generation && own.subject == entity) return own;
        FrozenEntry entry = ENTITIES.get(entity.getId());
        if (entry != null && entry.subject == entity) {
            ((EntryHolder) entity).cryolite$setEntry(entry);
            return entry;
        }
        if (entry != null) remove(entry);
        entry = new FrozenEntry(entity, entity.getId(), sectionOf(entity.blockPosition()));
        entry.generation = generation;
        ((EntryHolder) entity).cryolite$setEntry(entry);
        entry.nextCheckFrame = frame + 20; // First capture of a new entity waits 20 frames.
        ENTITIES.put(entity.getId(), entry);
        return entry;
    }

    /**
     * Packs the section coordinates of the block into one long key.
     */
    private static long sectionOf(BlockPos pos) {
        return SectionPos.asLong(SectionPos.blockToSectionCoord(pos.getX()),
            SectionPos.blockToSectionCoord(pos.getY()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    private static BlockPos origin(Region region) {
        return new BlockPos(region.originX, region.originY, region.originZ);
    }

    /**
     * A region's origin is the minimum block corner of its section; section coordinate 3 gives
     * block coordinate 48.
     */
    private static Region regionFor(FrozenEntry entry) {
        if (entry.region != null) return entry.region;
        Region region = REGIONS.get(entry.sectionKey);
        if (region == null) {
            region = new Region(entry.sectionKey, SectionPos.sectionToBlockCoord(SectionPos.x(entry.sectionKey)),
                SectionPos.sectionToBlockCoord(SectionPos.y(entry.sectionKey)),
                SectionPos.sectionToBlockCoord(SectionPos.z(entry.sectionKey)));
            REGIONS.put(entry.sectionKey, region);
        }
        return region;
    }

    private static void remove(FrozenEntry entry) {
        thaw(entry, 0);
        unwatchLight(entry);
        // A generation of -1 never matches, so any reference still cached elsewhere is ignored.
        entry.generation = -1; // Invalidate cached references held by the subjects.
        if (((EntryHolder) entry.subject).cryolite$entry() == entry) ((EntryHolder) entry.subject).cryolite$setEntry(null);
        if (entry.isEntity()) {
            // Entity entries are keyed by entity id, so the long key fits an int.
            ENTITIES.remove((int) entry.key);
        } else {
            BLOCK_ENTITIES.remove(entry.key);
            List<FrozenEntry> list = BY_SECTION.get(entry.sectionKey);
            if (list != null) {
                list.remove(entry);
                if (list.isEmpty()) BY_SECTION.remove(entry.sectionKey);
            }
        }
    }

    /**
     * Raises the verification cap with the frozen count, then removes entries whose subject is
     * gone or that have not been seen for 7200 frames, then closes regions left without members.
     */
    private static void sweep() {
        int frozen = 0;
        for (FrozenEntry entry : BLOCK_ENTITIES.values()) if (entry.state == FrozenEntry.State.FROZEN) frozen++;
        for (FrozenEntry entry : ENTITIES.values()) if (entry.state == FrozenEntry.State.FROZEN) frozen++;
        maxVerifyInterval = Math.max(MAX_VERIFY_INTERVAL, frozen / 2);

        List<FrozenEntry> dead = new ArrayList<>();
        for (FrozenEntry entry : BLOCK_ENTITIES.values()) {
            if (((BlockEntity) entry.subject).isRemoved() || frame - entry.lastSeenFrame > 7200) dead.add(entry);
        }
        for (FrozenEntry entry : ENTITIES.values()) {
            if (((Entity) entry.subject).isRemoved() || frame - entry.lastSeenFrame > 7200) dead.add(entry);
        }
        dead.forEach(Cryolite::remove);

        var iterator = REGIONS.long2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            var e = iterator.next();
            if (e.getValue().members.isEmpty()) {
                e.getValue().close(RELEASE);
                iterator.remove();
            }
        }
    }

    // ---- debug ----

    /** Sample live subjects during one frame. */
    public static void requestLive() { liveRequested = true; }

    /**
     * Summary of the last one-frame live sample, empty before the first one.
     */
    public static String live() { return lastLive; }

    private static void live(Object subject, String reason) {
        // Counts only during a sampling frame; block entities are named by the path of their
        // registry key.
        if (!liveSampling) return;
        String type = subject instanceof Entity e ? e.getType().toShortString()
            : String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(
                ((BlockEntity) subject).getType()).getPath());
        LIVE.merge(type + "/" + reason, 1, Integer::sum);
    }

    public static String stats() {
        // Counts are frozen, pending (NEW or CANDIDATE), animated and unfreezable, as grouped by
        // count.
        int[] be = count(BLOCK_ENTITIES.values());
        int[] en = count(ENTITIES.values());
        int draws = 0;
        for (Region region : REGIONS.values()) draws += region.draws.size();
        return "enabled=" + enabled
            + " blockEntities[frozen=" + be[0] + " pending=" + be[1] + " animated=" + be[2] + " unfreezable=" + be[3] + "]"
            + " entities[frozen=" + en[0] + " pending=" + en[1] + " animated=" + en[2] + " unfreezable=" + en[3] + "]"
            + " regions=" + REGIONS.size() + " draws=" + draws + lastStats
            + " top[" + lastCaptureTypes + "] events" + lastEvents + " resets=" + statResets;
    }

    /** Per-type breakdown of the current entry population. */
    public static String typeBreakdown() {
        // Counts each state by its ordinal into five slots per type, printed in type-name order.
        Map<String, int[]> byType = new TreeMap<>();
        List<FrozenEntry> all = new ArrayList<>(BLOCK_ENTITIES.values());
        all.addAll(ENTITIES.values());
        for (FrozenEntry entry : all) {
            String type = entry.subject instanceof Entity e ? e.getType().toShortString()
                : String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(((BlockEntity) entry.subject).getType()).getPath());
            byType.computeIfAbsent(type, k -> new int[5])[entry.state.ordinal()]++;
        }
        StringBuilder sb = new StringBuilder();
        byType.forEach((name, c) -> sb.append(name).append(" N=").append(c[0]).append(" C=").append(c[1])
            .append(" F=").append(c[2]).append(" A=").append(c[3]).append(" U=").append(c[4]).append(" | "));
        return sb.toString();
    }

    /** Short status lines. */
    public static List<String> debugLines() {
        // Two status lines; captures per second comes from the last 60-frame window.
        if (!enabled) return List.of("Cryolite: off");
        int[] be = count(BLOCK_ENTITIES.values());
        int[] en = count(ENTITIES.values());
        int draws = 0;
        for (Region region : REGIONS.values()) draws += region.draws.size();
        return List.of(
            "Cryolite: frozen " + be[0] + " block entities, " + en[0] + " entities in " + REGIONS.size()
                + " regions (" + draws + " draws)",
            "Cryolite: waiting " + (be[1] + en[1]) + ", animated " + (be[2] + en[2])
                + ", not freezable " + (be[3] + en[3]) + ", captures " + Math.round(capturesPerSecond) + "/s");
    }

    /**
     * NEW and CANDIDATE share the pending slot.
     */
    private static int[] count(Iterable<FrozenEntry> entries) {
        int[] c = new int[4];
        for (FrozenEntry entry : entries) {
            switch (entry.state) {
                case FROZEN -> c[0]++;
                case NEW, CANDIDATE -> c[1]++;
                case ANIMATED -> c[2]++;
                case UNFREEZABLE -> c[3]++;
            }
        }
        return c;
    }
}

package dev.drarivan.cryolite.capture;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.FeatureRendererMap;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.jspecify.annotations.Nullable;

/**
 * Bakes block entities and entities into vertex geometry: the object submits into a scratch
 * {@code SubmitNodeStorage}, each phase's groups are prepared through the renderers'
 * {@code prepareGroup}, and the quads routed to {@link #builder} are read back out as
 * {@link Captured.Part}s.
 */
public final class CaptureEngine {
    private static final SubmitNodeStorage STORAGE = new SubmitNodeStorage();
    /** Arena the per-group BufferBuilders borrow; cleared after draining. */
    private static final ByteBufferBuilder BYTES = new ByteBufferBuilder(1 << 18);
    /** Renderer map built once and reused across captures. */
    private static FeatureRendererMap renderers;
    /** Identity set of the renderers in {@link #renderers}, checked by {@link #isCapturing}. */
    private static java.util.Set<Object> ownRenderers = java.util.Collections.newSetFromMap(
            new java.util.IdentityHashMap<>());
    /** Scratch vertex buffer handed to the capture's frame context. */
    private static net.minecraft.client.renderer.StagedVertexBuffer scratch;

    private static boolean capturing;
    private static boolean improvedTransparency;

    /** Set when something in the capture can't be baked; the capture then returns {@code null}. */
    private static boolean failed;
    private static boolean animatedHint;

    /** Finished parts, plus the BufferBuilder being appended into (finished when the render type, order or phase changes). */
    private static final java.util.List<Captured.Part> PARTS = new java.util.ArrayList<>();
    private static com.mojang.blaze3d.vertex.@Nullable BufferBuilder current;
    private static @Nullable RenderType currentType;
    private static int currentOrder, currentPhase;

    private CaptureEngine() {}

    /** True while capturing if {@code renderer} is one of the capture's own renderers. */
    public static boolean isCapturing(final Object renderer) {
        return capturing && ownRenderers.contains(renderer);
    }

    private static final java.util.Map<RenderType, RenderType> CANONICAL_BY_IDENTITY = new java.util.IdentityHashMap<>();
    private static final java.util.Map<String, RenderType> CANONICAL_BY_NAME = new java.util.HashMap<>();

    /**
     * Collapse equivalent RenderTypes to one canonical instance, keyed by {@code toString()},
     * so separately created but equal types don't break runs. Same-instance hits take the
     * identity path; the identity cache is cleared once it passes 8192 entries.
     */
    private static RenderType canonical(final RenderType renderType) {
        final RenderType known = CANONICAL_BY_IDENTITY.get(renderType);
        if (known != null) return known;
        // Clearing only the identity cache keeps results stable, because the name map still
        // returns the same canonical instance. Only the lookup gets slower.
        if (CANONICAL_BY_IDENTITY.size() > 8192) CANONICAL_BY_IDENTITY.clear();
        // The first instance seen for a given toString() becomes canonical. Later types with the
        // same string map to it even if they differ in something toString() leaves out.
        final RenderType canonical = CANONICAL_BY_NAME.computeIfAbsent(renderType.toString(), k -> renderType);
        CANONICAL_BY_IDENTITY.put(renderType, canonical);
        return canonical;
    }

    /** Drop the RenderType canonicalization and glint caches. */
    public static void clearCanonical() {
        CANONICAL_BY_IDENTITY.clear();
        CANONICAL_BY_NAME.clear();
        // GLINT is keyed by canonical instances, so it must be dropped along with them.
        GLINT.clear();
    }

    private static final java.util.Map<RenderType, Boolean> GLINT = new java.util.IdentityHashMap<>();
    // Animated glint detection is opt-in via -Dcryolite.glintAnimated=true.
    private static final boolean ANIMATED_GLINT = Boolean.getBoolean("cryolite.glintAnimated");

    /** Returns the buffer the quads for this RenderType are appended to during a capture. */
    public static com.mojang.blaze3d.vertex.VertexConsumer builder(final RenderType original) {
        final RenderType renderType = canonical(original);
        // Only QUADS can be baked; any other topology fails the capture.
        if (renderType.primitiveTopology() != com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS) {
            // A builder is still returned so the renderer can finish writing. Its output is
            // discarded when the capture returns null.
            failed = true;
        }
        if (ANIMATED_GLINT && GLINT.computeIfAbsent(renderType, rt -> rt.toString().contains("glint"))) {
            animatedHint = true;
        }
        // Reuse the current builder unless the RenderType, order or phase changed.
        if (current != null && currentType == renderType && currentOrder == phaseOrder && currentPhase == phaseIndex) {
            return current;
        }
        // The open builder is turned into a Part before a new one borrows the shared BYTES arena.
        finishCurrent();
        current = new com.mojang.blaze3d.vertex.BufferBuilder(BYTES,
                renderType.primitiveTopology(), renderType.format());
        currentType = renderType;
        currentOrder = phaseOrder;
        currentPhase = phaseIndex;
        return current;
    }

    private static void finishCurrent() {
        if (current == null) return;
        try (final com.mojang.blaze3d.vertex.MeshData mesh = current.build()) {
            // A builder with nothing built yields no Part, but it is still reset below.
            if (mesh != null) {
                final java.nio.ByteBuffer src = mesh.vertexBufferSlice().byteBuffer();
                // Vertices are copied to the heap because the MeshData is closed at the end of
                // this block and BYTES is cleared after the capture.
                final byte[] data = new byte[src.remaining()];
                src.get(data);
                PARTS.add(new Captured.Part(currentOrder, currentPhase, currentType,
                        mesh.drawState().format(), data, mesh.drawState().vertexCount()));
            }
        }
        current = null;
        currentType = null;
    }

    private static int phaseOrder, phaseIndex;

    /** Submits a BE/entity through the normal dispatchers into the given collector. */
    @FunctionalInterface
    public interface Submitter {
        void submit(SubmitNodeCollector collector);
    }

    /** Captures a block entity, positioned relative to {@code origin}. */
    public static @Nullable Captured captureBlockEntity(final net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState state, final net.minecraft.core.BlockPos origin, final net.minecraft.client.renderer.state.level.CameraRenderState camera) {
        final com.mojang.blaze3d.vertex.PoseStack poseStack = new com.mojang.blaze3d.vertex.PoseStack();
        // Block entities are offset by whole block distances from origin.
        poseStack.translate(state.blockPos.getX() - origin.getX(), state.blockPos.getY() - origin.getY(), state.blockPos.getZ() - origin.getZ());
        return capture(c -> Minecraft.getInstance().getBlockEntityRenderDispatcher().submit(state, poseStack, c, camera));
    }

    /** Captures an entity, positioned relative to {@code origin}. */
    public static @Nullable Captured captureEntity(final net.minecraft.client.renderer.entity.state.EntityRenderState state, final net.minecraft.core.BlockPos origin, final net.minecraft.client.renderer.state.level.CameraRenderState camera) {
        return capture(c -> Minecraft.getInstance().getEntityRenderDispatcher().submit(state,
                camera, state.x - origin.getX(), state.y - origin.getY(), state.z - origin.getZ(),
                new com.mojang.blaze3d.vertex.PoseStack(), c));
    }

    /** Render a BE/entity into baked geometry, or {@code null} if it can't be baked. */
    public static @Nullable Captured capture(final Submitter submitter) {
        // The finally block means failed and null captures are timed too.
        final long t0 = System.nanoTime();
        try {
            return captureTimed(submitter);
        } finally { dev.drarivan.cryolite.core.WorkTimer.addCapture(System.nanoTime() - t0); }
    }

    private static @Nullable Captured captureTimed(final Submitter submitter) {
        final Minecraft mc = Minecraft.getInstance();
        final FeatureRendererMap map = renderers();
        // The setting is read on every capture, so a change applies to the next capture's storage
        // and camera-facing rule.
        improvedTransparency = mc.gameRenderer.useImprovedTransparency();
        STORAGE.setUseImprovedTransparency(improvedTransparency);
        try {
            submitter.submit(STORAGE);
        } catch (final Throwable t) {
            dev.drarivan.cryolite.core.Cryolite.LOG.debug("submit failed", t);
            // Discard whatever groups the partial submission recorded, or they'd leak into
            // the next capture's drain.
            STORAGE.drainPhases(group -> {});
            return null;
        }

        final java.util.Map<net.minecraft.client.renderer.feature.phase.FeatureRenderPhase<?>, int[]> phaseIds = new java.util.IdentityHashMap<>();
        // Camera-facing phases: their quads turn with the camera, so they can't be baked.
        // See-through always counts; name tags only without improved transparency.
        final java.util.Set<net.minecraft.client.renderer.feature.phase.FeatureRenderPhase<?>> cameraFacing = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (final var e : STORAGE.getSubmitsPerOrder().int2ObjectEntrySet()) {
            // The camera-facing set is fixed from the transparency setting read for this capture.
            if (!improvedTransparency) cameraFacing.add(e.getValue().nameTags);
            cameraFacing.add(e.getValue().seeThrough);
            final List<net.minecraft.client.renderer.feature.phase.FeatureRenderPhase<?>> phases = e.getValue().allPhases();
            for (int i = 0; i < phases.size(); i++) {
                // putIfAbsent means a phase object listed under several orders keeps its first
                // (order, index) from the entry iteration.
                phaseIds.putIfAbsent(phases.get(i), new int[]{e.getIntKey(), i});
            }
        }

        // These are reset only after a successful submit. A submit failure returns null without
        // touching them.
        PARTS.clear();
        failed = false;
        animatedHint = false;
        // A context of our own, drawing into the scratch buffer.
        final var context = new net.minecraft.client.renderer.feature.FeatureFrameContext(
                mc.gameRenderer.gameRenderState().optionsRenderState, mc.font,
                mc.getModelManager().getBlockStateModelSet(), mc.getBlockColors(),
                mc.getTextureManager(), mc.getAtlasManager(),
                mc.gameRenderer.lightmap(), scratch());
        // isCapturing is true only while phases drain and groups are prepared, not while the
        // submitter runs.
        capturing = true;
        try {
            // Each phase's submits are sorted into runs of one feature type and prepared in order.
            STORAGE.drainPhases(phase -> {
                final int[] id = phaseIds.get(phase);
                // Draining continues after a failure so every phase is consumed, but the result is
                // thrown away.
                if (id == null || cameraFacing.contains(phase)) {
                    // A phase we didn't map, or one whose quads face the camera: the capture
                    // can't bake it.
                    failed = true;
                    return;
                }
                phaseOrder = id[0];
                phaseIndex = id[1];
                final java.util.List<Group> groups = new java.util.ArrayList<>();
                phase.sortInto(new net.minecraft.client.renderer.feature.phase.FeatureRenderPhase.Output() {
                    @Override
                    public void accept(final net.minecraft.client.renderer.feature.submit.SubmitNode submit, final boolean strictlyOrdered) {
                        // Only consecutive submits with the same type and flag merge. For example,
                        // A, A, B, A becomes three groups: [A, A], [B], [A]. This keeps sortInto
                        // order.
                        group(groups, submit.featureType(), strictlyOrdered).submits.add(submit);
                    }

                    @Override
                    public <S extends net.minecraft.client.renderer.feature.submit.SubmitNode> void acceptFeatureGroup(
                            final net.minecraft.client.renderer.feature.FeatureRendererType<S> featureType,
                            final Collection<S> submits, final boolean strictlyOrdered) {
                        group(groups, featureType, strictlyOrdered).submits.addAll(submits);
                    }
                });
                for (final Group g : groups) prepare(map, context, g);
            });
        } catch (final Throwable t) {
            dev.drarivan.cryolite.core.Cryolite.LOG.debug("capture failed", t);
            failed = true;
        } finally {
            capturing = false;
            // The last open builder is flushed here, before BYTES is cleared, even when the
            // capture failed.
            finishCurrent();
            // Let every renderer finish, then reset the scratch buffer and the arena.
            for (final var renderer : map.values()) renderer.finishExecute(context);
            scratch().endDraw();
            BYTES.clear();
        }
        // Any failure discards all parts, so a partially baked object is never returned.
        if (failed) { PARTS.clear(); return null; }
        // PARTS is reused across captures, so callers get an immutable copy.
        final List<Captured.Part> parts = List.copyOf(PARTS);
        PARTS.clear();
        return new Captured(parts, hash(parts), animatedHint);
    }

    /** One contiguous run of submits sharing a feature type and ordering flag, in sortInto order. */
    private static final class Group {
        final net.minecraft.client.renderer.feature.FeatureRendererType<?> type;
        final boolean strictlyOrdered;
        final java.util.List<net.minecraft.client.renderer.feature.submit.SubmitNode> submits = new java.util.ArrayList<>();

        Group(final net.minecraft.client.renderer.feature.FeatureRendererType<?> type, final boolean strictlyOrdered) {
            this.type = type;
            this.strictlyOrdered = strictlyOrdered;
        }
    }

    /**
     * Build one group through the renderer's own prepareGroup. Shadows are skipped; flames
     * and renderers that aren't RenderTypeFeatureRenderers fail the capture.
     */
    private static void prepare(final FeatureRendererMap map, final net.minecraft.client.renderer.feature.FeatureFrameContext context, final Group group) {
        // A type missing from the map gives null here, which fails the instanceof check below and
        // fails the capture.
        final net.minecraft.client.renderer.feature.FeatureRenderer renderer = map.get(group.type);
        // Shadows are checked first so they are dropped without failing the capture.
        if (group.type == net.minecraft.client.renderer.feature.ShadowFeatureRenderer.TYPE) return;
        if (group.type == net.minecraft.client.renderer.feature.FlameFeatureRenderer.TYPE) { failed = true; return; }
        if (!(renderer instanceof net.minecraft.client.renderer.feature.RenderTypeFeatureRenderer)) { failed = true; return; }
        renderer.prepareGroup(context, group.submits, group.strictlyOrdered);
    }

    private static Group group(final List<Group> groups, final net.minecraft.client.renderer.feature.FeatureRendererType<?> type, final boolean strictlyOrdered) {
        final Group last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
        if (last != null && last.type == type && last.strictlyOrdered == strictlyOrdered) return last;
        final Group group = new Group(type, strictlyOrdered);
        groups.add(group);
        return group;
    }

    private static final java.util.Set<String> VANILLA_ATTRIBUTES = java.util.Set.of(
            "Position", "Color", "UV0", "UV1", "UV2", "Normal");
    private static final java.util.Map<com.mojang.renderpearl.api.vertex.VertexFormat, int[]> HASHED_RANGES = new java.util.IdentityHashMap<>();

    /** Byte {offset,size} ranges for the vanilla attributes we actually hash, per format. */
    private static int[] hashedRanges(final com.mojang.renderpearl.api.vertex.VertexFormat format) {
        // Ranges are stored as flat {offset, size} pairs in element order, cached per format
        // instance. Elements outside VANILLA_ATTRIBUTES never affect the hash.
        return HASHED_RANGES.computeIfAbsent(format, f -> {
            final List<Integer> ranges = new java.util.ArrayList<>();
            for (final var element : f.getElements()) {
                if (!VANILLA_ATTRIBUTES.contains(element.name())) continue;
                int size = element.format().blockSize();
                // Only the first 3 normal bytes are hashed.
                if (element.name().equals("Normal")) size = Math.min(size, 3);
                ranges.add(element.offset());
                ranges.add(size);
            }
            return ranges.stream().mapToInt(Integer::intValue).toArray();
        });
    }

    private static final java.util.Map<com.mojang.renderpearl.api.vertex.VertexFormat, Integer> UV2_OFFSET = new java.util.IdentityHashMap<>();

    /**
     * The same geometry re-stamped with a new packed UV2: every vertex whose UV2 equals
     * {@code from} is rewritten to {@code to}. Parts without a UV2 element are kept as they
     * are, and {@link Captured#hash} is recomputed.
     */
    public static Captured withLight(final Captured c, final int from, final int to) {
        // Packed UV2 is split into its low 16 bits (U) and high 16 bits (V). For example,
        // 0x00A00050 gives U = 0x50 and V = 0xA0. Both halves are cast to short, so values from
        // 0x8000 up become negative, which matches the signed result of getShort below.
        final short fromU = (short) (from & 0xFFFF), fromV = (short) ((from >>> 16) & 0xFFFF);
        final short toU = (short) (to & 0xFFFF), toV = (short) ((to >>> 16) & 0xFFFF);
        final java.util.List<Captured.Part> out = new java.util.ArrayList<>(c.parts().size());
        for (final var part : c.parts()) {
            final int off = UV2_OFFSET.computeIfAbsent(part.format(), f -> {
                for (final var element : f.getElements()) if (element.name().equals("UV2")) return element.offset();
                return -1;
            });
            if (off < 0) { out.add(part); continue; }
            // The bytes are cloned so the input Captured keeps its original light values. Only the
            // copy is rewritten.
            final byte[] vertices = part.vertices().clone();
            final java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(vertices).order(java.nio.ByteOrder.nativeOrder());
            final int stride = part.format().getVertexSize();
            // The loop walks the UV2 element of each vertex, one stride at a time. The o + 4 bound
            // keeps both shorts inside the array, so a trailing partial vertex is never touched.
            // Bytes are read and written in native order.
            for (int o = off; o + 4 <= vertices.length; o += stride) {
                if (bb.getShort(o) == fromU && bb.getShort(o + 2) == fromV) {
                    bb.putShort(o, toU); bb.putShort(o + 2, toV);
                }
            }
            out.add(new Captured.Part(part.order(), part.phaseIndex(), part.renderType(), part.format(), vertices, part.vertexCount()));
        }
        // The hash must be recomputed because UV2 is one of the hashed attributes, so a rewrite
        // changes the fingerprint.
        return new Captured(out, hash(out), c.animatedHint());
    }

    private static long hash(final java.util.List<Captured.Part> parts) {
        long h = 1125899906842597L;
        // Hash each part's order, phase, render type and vertex count, plus only the vanilla
        // attributes of every vertex.
        for (final var part : parts) {
            h = 31 * h + part.order();
            h = 31 * h + part.phaseIndex();
            // Identity hash codes are only comparable within one run and one set of canonical
            // instances. After clearCanonical, equal geometry can hash differently.
            h = 31 * h + System.identityHashCode(part.renderType());
            h = 31 * h + part.vertexCount();
            final int stride = part.format().getVertexSize();
            final int[] ranges = hashedRanges(part.format());
            final byte[] data = part.vertices();
            // A trailing partial vertex is not hashed.
            for (int base = 0; base + stride <= data.length; base += stride) {
                for (int r = 0; r < ranges.length; r += 2) {
                    for (int i = base + ranges[r], end = i + ranges[r + 1]; i < end; i++) {
                        // Bytes are signed, so values from 0x80 up contribute negative terms.
                        h = 31 * h + data[i];
                    }
                }
            }
        }
        return h;
    }

    private static net.minecraft.client.renderer.feature.FeatureRendererMap renderers() {
        // The map is built on first use and reused afterwards. ownRenderers is filled from the
        // same instances, so isCapturing only matches this map's renderers, including any added by
        // the event.
        if (renderers == null) {
            final net.minecraft.client.renderer.feature.FeatureRendererMap map = new net.minecraft.client.renderer.feature.FeatureRendererMap();
            // The vanilla feature renderers plus any registered through RegisterFeatureRenderersEvent.
            map.put(net.minecraft.client.renderer.feature.ShadowFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.ShadowFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.FlameFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.FlameFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.ModelFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.ModelFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.TextFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.TextFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.LeashFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.LeashFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.ItemFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.ItemFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.CustomFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.CustomFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.BlockModelFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.BlockModelFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.MovingBlockFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.MovingBlockFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.QuadParticleFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.QuadParticleFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.ShapeOutlineFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.ShapeOutlineFeatureRenderer());
            map.put(net.minecraft.client.renderer.feature.GizmoFeatureRenderer.TYPE,
                    new net.minecraft.client.renderer.feature.GizmoFeatureRenderer());
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.client.event.RegisterFeatureRenderersEvent(map));
            final java.util.Set<Object> own = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
            map.values().forEach(own::add);
            ownRenderers = own;
            renderers = map;
        }
        return renderers;
    }

    private static StagedVertexBuffer scratch() {
        if (scratch == null) {
            scratch = new net.minecraft.client.renderer.StagedVertexBuffer(() -> "Cryolite scratch", 4096);
        }
        return scratch;
    }
}

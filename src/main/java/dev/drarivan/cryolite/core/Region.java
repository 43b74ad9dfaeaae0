package dev.drarivan.cryolite.core;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import com.mojang.renderpearl.api.vertex.VertexFormatElement;

import dev.drarivan.cryolite.capture.Captured;
import dev.drarivan.cryolite.render.RegionDraw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

/**
 * A spatial region whose members are merged into one draw per (order, phase, render type),
 * replaying all their captured parts: a handful of draws regardless of member count.
 */
public final class Region {

    public final long key;
    /** Region origin. */
    public final int originX, originY, originZ;
    /** Members in insertion order; replay follows it. */
    public final Set<FrozenEntry> members = new LinkedHashSet<>();

    public boolean dirty;
    /** Merged draws, replaced on rebuild. */
    public List<RegionDraw> draws = List.of();

    /** Frame the draws were last submitted for. */
    public long lastSubmitFrame = -1;
    public Object lastCollector;
    /** Per-frame visibility cache. */
    public long visFrame = -1;
    public boolean visOk;
    /** Which frustum the visibility was computed for. */
    public Object visFrustum;
    public boolean cullDirty = true;
    /** Union of the members' cull boxes. */
    public AABB cullBox;
    /** Some member has {@code affectedByCulling=false}: the region always draws. */
    public boolean alwaysVisible;
    public boolean occluded;
    public @Nullable FrozenEntry fastRepresentative;
    /** Per-frame entity range cache. */
    public long entRangeFrame = -1000;
    public boolean entRangeOk;
    public double entRangeX, entRangeY, entRangeZ;
    /** Per-frame all-members-in-range memo. */
    public long rangeFrame = -1;
    public boolean allInRange;
    /** Per-frame BE member-pass plan. */
    public long bePassFrame = -1;
    public Object bePass;
    public @Nullable FrozenEntry beRepresentative;

    /** Recomputes the cull box and the always-visible flag from the members. */
    public void updateCulling() {
        // The dirty flag is cleared before recomputing; a member change after this needs it set
        // again.
        this.cullDirty = false;
        this.alwaysVisible = false;
        AABB combined = null;
        for (FrozenEntry m : this.members) {
            // Members without a cull box neither widen the box nor set alwaysVisible. If none has
            // one, cullBox ends up null.
            if (m.cullBox == null) continue;
            // OR-ed, so a single member exempt from culling keeps the whole region always visible.
            this.alwaysVisible |= !m.affectedByCulling;
            combined = combined == null ? m.cullBox : combined.minmax(m.cullBox);
        }
        this.cullBox = combined;
    }

    public Region(long key, int originX, int originY, int originZ) {
        this.key = key;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    /**
     * Rebuilds the draws from the members. Retired buffers are appended to {@code releaseLater}
     * for release after the frame: in-flight frames may still read them.
     *
     * @return vertex bytes uploaded
     */
    public long rebuild(List<GpuBuffer> releaseLater) {
        long uploaded = 0;
        // Old buffers are only queued here, never freed, because frames in flight may still read
        // them.
        for (RegionDraw retired : this.draws) {
            releaseLater.add(retired.buffer());
        }
        this.dirty = false;

        // Insertion order keeps the draws in the order each key was first seen while walking the
        // members.
        Map<RegionPartKey, List<RegionPartOwner>> groups = new LinkedHashMap<>();
        for (FrozenEntry m : this.members) {
            if (m.captured == null) continue;
            for (Captured.Part p : m.captured.parts()) {
                // One member's parts are all added before the next member's, so within a group
                // each owner's parts are adjacent, which the range merge below relies on.
                groups.computeIfAbsent(new RegionPartKey(p.order(), p.phaseIndex(), p.renderType()),
                        k -> new ArrayList<>()).add(new RegionPartOwner(m, p));
            }
        }
        List<RegionDraw> built = new ArrayList<>(groups.size());
        for (var e : groups.entrySet()) {
            int byteSize = 0, vertexCount = 0;
            VertexFormat fmt = null;
            List<FrozenEntry> owners = new ArrayList<>();
            List<int[]> ranges = new ArrayList<>();
            // Consecutive parts of the same owner share one quad range.
            for (RegionPartOwner o : e.getValue()) {
                Captured.Part p = o.part();
                // Parts are taken as quads. With earlier parts of 8 and 12 vertices, this part
                // starts at quad 5.
                int quads = p.vertexCount() / 4, first = vertexCount / 4;
                if (!owners.isEmpty() && owners.get(owners.size() - 1) == o.owner()) {
                    ranges.get(ranges.size() - 1)[1] += quads;
                } else {
                    owners.add(o.owner());
                    ranges.add(new int[]{first, quads});
                }
                byteSize += p.vertices().length;
                uploaded += p.vertices().length;
                vertexCount += p.vertexCount();
                // The whole group is read with the last part's format, so all parts under one key
                // must share it.
                fmt = p.format();
            }
            // A group with no vertices gets no buffer and no draw.
            if (vertexCount == 0) continue;
            // Off-heap allocation, freed in finally even if buffer creation or the centroid pass
            // throws.
            ByteBuffer merged = MemoryUtil.memAlloc(byteSize);
            try {
                for (RegionPartOwner o : e.getValue()) merged.put(o.part().vertices());
                // Flip so the upload reads bytes 0 to byteSize.
                merged.flip();
                GpuBuffer buf = RenderSystem.getDevice().createBuffer(
                        () -> "Cryolite region", 32, merged);
                RegionPartKey groupKey = e.getKey();
                int[] firstQuad = new int[ranges.size()], quadCount = new int[ranges.size()];
                for (int i = 0; i < ranges.size(); i++) {
                    firstQuad[i] = ranges.get(i)[0];
                    quadCount[i] = ranges.get(i)[1];
                }
                // Quad centroids, only for render types sorted on upload.
                float[] centroids = groupKey.renderType().sortOnUpload()
                        ? centroids(merged, fmt, vertexCount / 4) : null;
                // Six indices per quad, two triangles, so 10 quads need 60 indices.
                built.add(new RegionDraw(this, groupKey.order(), groupKey.phaseIndex(), groupKey.renderType(),
                        fmt, buf, (vertexCount / 4) * 6, owners.toArray(new FrozenEntry[0]),
                        firstQuad, quadCount, centroids));
            } finally {
                MemoryUtil.memFree(merged);
            }
        }
        this.draws = built;
        return uploaded;
    }

    /** Per-quad capture-space centroids; the position is read as three floats at the offset of
     * the last "Position" element. */
    private static float[] centroids(ByteBuffer merged,
                                     VertexFormat fmt, int quads) {
        // Stays 0 when no element is named Position; with several matches the last one wins.
        int posOff = 0;
        for (VertexFormatElement elem : fmt.getElements()) {
            if (elem.name().equals("Position")) { posOff = elem.offset(); }
        }
        int stride = fmt.getVertexSize();
        // duplicate() leaves merged's position untouched but resets the order to big-endian, so
        // native order is set again.
        ByteBuffer buf = merged.duplicate().order(ByteOrder.nativeOrder());
        float[] out = new float[quads * 3];
        for (int q = 0; q < quads; q++) {
            float sx = 0, sy = 0, sz = 0;
            for (int v = 0; v < 4; v++) {
                // Absolute read. With a stride of 32 and posOff 0, quad 2 vertex 1 is at
                // (2*4+1)*32 = 288.
                int o = (q * 4 + v) * stride + posOff;
                sx += buf.getFloat(o);
                sy += buf.getFloat(o + 4);
                sz += buf.getFloat(o + 8);
            }
            // Plain mean of the four corners.
            out[q * 3] = sx / 4;
            out[q * 3 + 1] = sy / 4;
            out[q * 3 + 2] = sz / 4;
        }
        return out;
    }

    /** Hands the current draws' buffers to {@code releaseLater} and clears the draws. */
    public void close(List<GpuBuffer> releaseLater) {
        for (RegionDraw retired : this.draws) {
            releaseLater.add(retired.buffer());
        }
        this.draws = List.of();
    }
}

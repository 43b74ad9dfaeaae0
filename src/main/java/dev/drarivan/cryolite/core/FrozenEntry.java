package dev.drarivan.cryolite.core;

import dev.drarivan.cryolite.capture.Captured;
import dev.drarivan.cryolite.render.EntityMarkerState;
import dev.drarivan.cryolite.render.FrozenMarkerState;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Per-subject freezability state.*/
public final class FrozenEntry {

    public enum State {
        /** No capture attempted yet. */
        NEW,
        /** One capture taken; waiting for a confirming second one. */
        CANDIDATE,
        /** Served from the cached capture. */
        FROZEN,
        /** Caught changing between captures: redraw live, sometimes re-verify. */
        ANIMATED,
        /** Never cached: drawn the normal way. */
        UNFREEZABLE
    }

    public final Object subject;
    public final long key;
    /** Section the subject currently belongs to (entities move). */
    public long sectionKey;

    public State state = State.NEW;
    public long nextCheckFrame;
    /** Frames between verification checks. */
    public int verifyInterval = 40;
    public long lastSeenFrame;
    /** Frame of the last detected change. */
    public long lastChangeFrame = Long.MIN_VALUE / 2;
    public int changeCount;
    public int animatedStreak;
    /** Least frames between the last verification and one an event brings forward. */
    public int eventGap = 1;
    /** Last frame this entry was verified. */
    public long lastVerifyFrame = Long.MIN_VALUE / 2;

    public long hash;
    public int light;
    /** Frozen (served) capture. */
    public @Nullable Captured captured;
    /** Previous capture, pending confirmation. */
    public @Nullable Captured lastCandidate;
    /** The region this static entry is merged into; null until it first freezes. */
    public @Nullable Region region;
    /** On-screen but not yet captured: the next unified draw should capture this entry exactly. */
    public boolean captureOnSubmit;
    public @Nullable Object verifyState;

    /** Values recorded at capture time. */
    public double x, y, z;
    public float yRot, xRot;
    public @Nullable Object displayState, displaySubState;
    /** Entity render-state values recorded at capture time. */
    public float yHeadRot, yBodyRot;
    /** Last frame the light was checked. */
    public long lightCheckedFrame;
    /** The captured lighting may be out of date. */
    public boolean lightDirty;
    /** Light section being watched; {@code MIN_VALUE} when there is none. */
    public long lightWatchSection = Long.MIN_VALUE;
    /** Cached squared render limit and the scale it was computed for. */
    public double renderLimitSq;
    /**
     * NaN is unequal to every scale, so an equality check against the current scale fails until
     * renderLimitSq is first computed.
     */
    public double renderLimitScale = Double.NaN;
    /** Where the captured light was sampled. */
    public @Nullable BlockPos lightPos;
    public long lightSection;
    public boolean lightRewrites;
    public @Nullable Captured lightPrediction;
    /** Last frame the captured light was rewritten. */
    public long lastLightRewriteFrame = Long.MIN_VALUE / 2;
    public long lastVerifyFrameBefore = Long.MIN_VALUE / 2;
    /** The cached marker must be refreshed before its next use. */
    public boolean markerStale = true;
    public @Nullable EntityRenderState shadowTemplate;
    public Vec3 renderOffset = Vec3.ZERO;
    /** World-space box of the frozen geometry. */
    public @Nullable AABB cullBox;
    /** Whether frustum culling applies to this entry. */
    public boolean affectedByCulling = true;
    public long fullPathUntil;
    public int viewDistance = 64;
    /** Whether the subject is within render range. */
    public boolean inRange = true;
    public int generation;
    /** Lazily created marker (block entity frozen path) or the entity marker. */
    private @Nullable Object marker;

    /**
     * Starts in NEW with no capture, region or marker.
     */
    public FrozenEntry(Object subject, long key, long sectionKey) {
        this.subject = subject;
        this.key = key;
        this.sectionKey = sectionKey;
    }

    public boolean isEntity() {
        return subject instanceof Entity;
    }

    /**
     * Only for block entity subjects. The marker is created once and refreshed only when
     * markerStale is set, which the flag's initial true forces on first use.
     */
    public FrozenMarkerState blockEntityMarker() {
        if (this.marker == null) {
            this.marker = new FrozenMarkerState(this);
        }
        FrozenMarkerState m = (FrozenMarkerState) this.marker;
        if (this.markerStale) {
            this.markerStale = false;
            m.refresh((BlockEntity) this.subject);
        }
        return m;
    }

    /**
     * Only for entity subjects. Like blockEntityMarker, it creates the marker once and refreshes
     * it only when markerStale is set.
     */
    public EntityMarkerState entityMarker() {
        if (this.marker == null) {
            this.marker = new EntityMarkerState(this);
        }
        EntityMarkerState m = (EntityMarkerState) this.marker;
        if (this.markerStale) {
            this.markerStale = false;
            m.refresh((Entity) this.subject);
        }
        return m;
    }
}

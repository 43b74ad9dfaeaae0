package dev.drarivan.cryolite.core;

import java.util.Locale;

/**
 * Per-frame CPU timing of Cryolite's own work (capture + rebuild), plus a capped per-frame
 * budget for capture work so heavy animation can't stall a frame.
 */
public final class WorkTimer {

    private WorkTimer() {
    }

    private static long captureNanos, rebuildNanos, rebuildBytes, maxFrameNanos, maxCaptureNanos, maxRebuildNanos, totalNanos;
    private static int frames;

    /** Upper capture budget at a share of 0.05; scaled with {@link #budgetShare}. */
    private static final long CAPTURE_BUDGET_NANOS = 2_500_000;

    /** Per-frame CPU budget for capture work, as a share of the smoothed frame length. */
    public static double budgetShare = 0.10;
    private static long lastFrameStart;
    private static double smoothedFrameNanos = 16_000_000;
    private static double lastMax;

    public static boolean captureBudgetLeft() {
        // Share of the smoothed frame length, clamped to a fixed range.
        double budget = Math.clamp(smoothedFrameNanos * budgetShare, 400_000.0, CAPTURE_BUDGET_NANOS * budgetShare / 0.05);
        // Only capture time counts against the budget; rebuild time does not.
        return captureNanos < budget;
    }

    public static void addCapture(long nanos) {
        captureNanos += nanos;
    }

    public static void addRebuild(long nanos, long bytes) {
        rebuildNanos += nanos;
        rebuildBytes += bytes;
    }

    /**
     * Call once per frame after that frame's capture and rebuild work.
     */
    public static void endFrame() {
        long now = System.nanoTime();
        // The first call has no previous start, so it only records one.
        if (lastFrameStart != 0) {
            // A frame after a pause (unfocus, load) must not skew every later estimate.
            smoothedFrameNanos = smoothedFrameNanos * 0.9 + Math.min(now - lastFrameStart, 250_000_000) * 0.1;
        }
        lastFrameStart = now;
        long frameNanos = captureNanos + rebuildNanos;
        if (frameNanos > maxFrameNanos) {
            maxFrameNanos = frameNanos;
            maxCaptureNanos = captureNanos;
            maxRebuildNanos = rebuildNanos;
        }
        totalNanos += frameNanos;
        frames++;
        // rebuildBytes is not cleared here; it adds up over the whole window.
        captureNanos = 0;
        rebuildNanos = 0;
    }

    /** The worst frame of the most recent window, in milliseconds. */
    public static double lastMaxMillis() {
        return lastMax;
    }

    /** The window's stats string; resets the accumulators. */
    public static String window() {
        // lastMaxMillis changes only when window() is called.
        lastMax = maxFrameNanos / 1e6;
        String s = String.format(Locale.ROOT,
                " work[avg=%.2fms max=%.2fms (capture %.2f, rebuild %.2f) rebuiltKB=%d]",
                frames == 0 ? 0.0 : totalNanos / 1e6 / frames,
                maxFrameNanos / 1e6, maxCaptureNanos / 1e6, maxRebuildNanos / 1e6, rebuildBytes / 1024);
        maxFrameNanos = 0;
        maxCaptureNanos = 0;
        maxRebuildNanos = 0;
        totalNanos = 0;
        frames = 0;
        rebuildBytes = 0;
        return s;
    }
}

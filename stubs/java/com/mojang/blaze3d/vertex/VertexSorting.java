// Stand-in for the game's vertex sorting: orders points by their distance to the camera at the origin.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.Comparator;

import org.joml.Vector3f;

public final class VertexSorting {
    /** Farthest point first; equal distances keep their original order. */
    public static final VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting();

    private VertexSorting() {}

    /** Indices into {@code points}, sorted back to front. */
    public int[] sort(CompactVectorArray points) {
        int n = points.size();
        float[] distances = new float[n];
        Vector3f p = new Vector3f();
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            distances[i] = points.get(i, p).lengthSquared();
            order[i] = i;
        }
        Arrays.sort(order, Comparator.comparingDouble((Integer i) -> distances[i]).reversed());
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = order[i];
        }
        return result;
    }
}

// Stand-in for the game's packed array of 3-float vectors.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class CompactVectorArray {
    private final float[] values;

    public CompactVectorArray(int size) {
        this.values = new float[size * 3];
    }

    public void set(int index, Vector3fc v) {
        values[index * 3] = v.x();
        values[index * 3 + 1] = v.y();
        values[index * 3 + 2] = v.z();
    }

    public Vector3f get(int index, Vector3f dest) {
        return dest.set(values[index * 3], values[index * 3 + 1], values[index * 3 + 2]);
    }

    public int size() {
        return values.length / 3;
    }
}

// Stand-in for the game's projection type, which decides how translucent vertices are sorted.
package com.mojang.blaze3d;

import com.mojang.blaze3d.vertex.VertexSorting;

public enum ProjectionType {
    PERSPECTIVE(VertexSorting.DISTANCE_TO_ORIGIN);

    private final VertexSorting vertexSorting;

    ProjectionType(VertexSorting vertexSorting) {
        this.vertexSorting = vertexSorting;
    }

    public VertexSorting vertexSorting() {
        return vertexSorting;
    }
}

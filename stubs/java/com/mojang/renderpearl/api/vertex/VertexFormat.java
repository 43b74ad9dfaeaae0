// Stand-in for the game's vertex format: an ordered list of elements and the resulting vertex size.
package com.mojang.renderpearl.api.vertex;

import java.util.List;

public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final int vertexSize;

    public VertexFormat(String name, List<VertexFormatElement> elements) {
        this.elements = List.copyOf(elements);
        int size = 0;
        for (VertexFormatElement e : this.elements) {
            size = Math.max(size, e.offset() + e.format().blockSize());
        }
        this.vertexSize = size;
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public int getVertexSize() {
        return vertexSize;
    }
}

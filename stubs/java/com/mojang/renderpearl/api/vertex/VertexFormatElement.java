// Stand-in for the game's vertex format element: a named attribute at a byte offset inside a vertex.
package com.mojang.renderpearl.api.vertex;

public record VertexFormatElement(String name, int offset, VertexFormatElement.Format format) {
    /** Data layout of one element. */
    public enum Format {
        FLOAT3(12),
        FLOAT2(8),
        UBYTE4(4),
        SHORT2(4),
        BYTE3(3),
        PADDING(1);

        private final int blockSize;

        Format(int blockSize) {
            this.blockSize = blockSize;
        }

        /** Bytes the element takes in a vertex. */
        public int blockSize() {
            return blockSize;
        }
    }
}

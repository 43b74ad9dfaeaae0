// Stand-in for the game's growable native-memory arena that vertex builders write into.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder {
    private ByteBuffer buffer;
    private int writeOffset;
    private int generation;

    public ByteBufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocateDirect(Math.max(capacity, 16)).order(ByteOrder.nativeOrder());
    }

    /** Reserves {@code size} bytes at the end and returns where they start; grows the memory as needed. */
    int reserve(int size) {
        int start = writeOffset;
        if (start + size > buffer.capacity()) {
            int capacity = buffer.capacity();
            while (start + size > capacity) {
                capacity *= 2;
            }
            ByteBuffer grown = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
            grown.put(0, buffer, 0, writeOffset);
            buffer = grown;
        }
        writeOffset = start + size;
        return start;
    }

    /** The current memory; a later {@link #reserve} may replace it. */
    ByteBuffer buffer() {
        return buffer;
    }

    /** Bytes {@code start} to {@code start + length} as a finished result. */
    Result result(int start, int length) {
        return new Result(start, length);
    }

    /** Forgets everything written; earlier results must no longer be used. */
    public void clear() {
        writeOffset = 0;
        generation++;
    }

    /** A finished run of bytes inside this builder. */
    public final class Result implements AutoCloseable {
        private final int start;
        private final int length;
        private final int resultGeneration = generation;
        private boolean closed;

        private Result(int start, int length) {
            this.start = start;
            this.length = length;
        }

        /** A native-order view of exactly this result's bytes. */
        public ByteBuffer byteBuffer() {
            if (closed) {
                throw new IllegalStateException("result is closed");
            }
            return buffer.slice(start, length).order(ByteOrder.nativeOrder());
        }

        /** Gives the space back when nothing was written after it. */
        @Override
        public void close() {
            if (!closed && resultGeneration == generation && writeOffset == start + length) {
                writeOffset = start;
            }
            closed = true;
        }
    }
}

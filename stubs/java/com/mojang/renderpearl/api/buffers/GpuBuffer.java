// Stand-in for the game's GPU buffer: keeps a copy of its bytes in memory until closed.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final int usage;
    private final int size;
    private ByteBuffer bytes;

    public GpuBuffer(String label, int usage, ByteBuffer bytes) {
        this.label = label;
        this.usage = usage;
        this.size = bytes.remaining();
        this.bytes = bytes;
    }

    public String label() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public int size() {
        return size;
    }

    /** A read-only, native-order view of the whole content. */
    public ByteBuffer data() {
        if (bytes == null) {
            throw new IllegalStateException("buffer '" + label + "' is closed");
        }
        return bytes.asReadOnlyBuffer().order(ByteOrder.nativeOrder());
    }

    public boolean isClosed() {
        return bytes == null;
    }

    @Override
    public void close() {
        bytes = null;
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + label + ", " + size + " bytes" + (isClosed() ? ", closed]" : "]");
    }
}

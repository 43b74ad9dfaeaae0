// Stand-in for the game's GPU buffer: keeps a copy of its bytes in memory until closed.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    private final String label;
    private ByteBuffer bytes;

    public GpuBuffer(String label, int usage, ByteBuffer bytes) {
        this.label = label;
        this.bytes = bytes;
    }

    public String label() {
        return label;
    }

    public boolean isClosed() {
        return bytes == null;
    }

    @Override
    public void close() {
        bytes = null;
    }
}

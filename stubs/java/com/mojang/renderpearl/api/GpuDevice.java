// Stand-in for the game's GPU device: makes buffers that hold their bytes and records every render pass.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class GpuDevice {
    private final List<RenderPass> passes = new ArrayList<>();

    /** Copies the remaining bytes of {@code data}; the caller's buffer is left untouched. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        ByteBuffer copy = ByteBuffer.allocate(data.remaining());
        copy.put(data.duplicate());
        copy.flip();
        return new GpuBuffer(label.get(), usage, copy);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }

    /** Called by the command encoder for each pass it opens. */
    public void addPass(RenderPass pass) {
        passes.add(pass);
    }

    /** Every render pass created since the last {@link #clearPasses()}. */
    public List<RenderPass> passes() {
        return List.copyOf(passes);
    }

    public void clearPasses() {
        passes.clear();
    }
}

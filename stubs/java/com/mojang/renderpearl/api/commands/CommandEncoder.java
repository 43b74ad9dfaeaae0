// Stand-in for the game's command encoder: opens render passes and hands them to the device's record.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public class CommandEncoder {
    private final GpuDevice device;

    public CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
                                       @Nullable GpuTextureView depth, OptionalDouble clearDepth) {
        RenderPass pass = new RenderPass(label.get(), color);
        device.addPass(pass);
        return pass;
    }
}

// Stand-in for Minecraft's texture base: a label and the sampler it is drawn with.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.function.Supplier;

public abstract class AbstractTexture {
    protected final Supplier<String> label;
    protected GpuSampler sampler;

    protected AbstractTexture(final Supplier<String> label) {
        this.label = label;
    }
}

// Stand-in for the game's shared bind group layouts.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

public final class BindGroupLayouts {
    /** One sampled texture named "InSampler". */
    public static final BindGroupLayout IN_SAMPLER = new BindGroupLayout();

    private BindGroupLayouts() {}
}

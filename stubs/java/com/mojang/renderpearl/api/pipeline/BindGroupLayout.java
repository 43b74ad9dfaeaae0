// Stand-in for the game's bind group layout: just the names of the samplers a pipeline binds.
package com.mojang.renderpearl.api.pipeline;

import java.util.List;

public record BindGroupLayout(List<String> samplers) {
    public BindGroupLayout {
        samplers = List.copyOf(samplers);
    }
}

// Stand-in for the game's bind group layout (the samplers a pipeline binds), with nothing in it.
package com.mojang.renderpearl.api.pipeline;

public record BindGroupLayout() {}

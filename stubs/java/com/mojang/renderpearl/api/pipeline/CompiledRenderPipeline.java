// Stand-in for the game's compiled pipeline: the pipeline with the shader texts that were found for it.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline, String vertexSource, String fragmentSource) {}

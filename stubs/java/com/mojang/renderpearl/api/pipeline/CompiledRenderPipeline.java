// Stand-in for the game's compiled pipeline: made once both shader texts were found for the pipeline.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline() {}

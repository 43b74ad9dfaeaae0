// Stand-in for NeoForge's RegisterRenderPipelinesEvent: collects the render pipelines mods bring.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.neoforged.bus.api.Event;

public class RegisterRenderPipelinesEvent extends Event {
    private final List<RenderPipeline> pipelines = new ArrayList<>();

    public void registerPipeline(RenderPipeline pipeline) {
        pipelines.add(pipeline);
    }

    public List<RenderPipeline> pipelines() {
        return Collections.unmodifiableList(pipelines);
    }
}

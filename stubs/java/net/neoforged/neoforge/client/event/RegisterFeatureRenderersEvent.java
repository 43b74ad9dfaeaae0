// Stand-in for NeoForge's RegisterFeatureRenderersEvent: lets mods add renderers for their own submit kinds.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererMap;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.neoforged.bus.api.Event;

public class RegisterFeatureRenderersEvent extends Event {
    private final FeatureRendererMap map;

    public RegisterFeatureRenderersEvent(FeatureRendererMap map) {
        this.map = map;
    }

    public <S extends SubmitNode> void register(FeatureRendererType<S> type, FeatureRenderer<S> renderer) {
        map.put(type, renderer);
    }
}

// Stand-in for NeoForge's RenderPhaseKey: picks one feature render phase out of a per-order submit collection.
package net.neoforged.neoforge.client.submit;

import java.util.function.Function;

import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;
import net.minecraft.client.renderer.feature.submit.SubmitNode;

public class RenderPhaseKey<T extends SubmitNode> {
    private final Function<SubmitNodeCollection, FeatureRenderPhase<?>> selector;

    public RenderPhaseKey(Function<SubmitNodeCollection, FeatureRenderPhase<?>> selector) {
        this.selector = selector;
    }

    public FeatureRenderPhase<?> phaseIn(SubmitNodeCollection collection) {
        return selector.apply(collection);
    }
}

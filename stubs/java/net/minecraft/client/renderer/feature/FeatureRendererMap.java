// Stand-in for Minecraft's FeatureRendererMap: the feature renderer for each renderer type, in insertion order.
package net.minecraft.client.renderer.feature;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import org.jspecify.annotations.Nullable;

public class FeatureRendererMap {
    private final Map<FeatureRendererType<?>, FeatureRenderer<?>> renderers = new LinkedHashMap<>();

    public <S extends SubmitNode> void put(FeatureRendererType<S> type, FeatureRenderer<S> renderer) {
        renderers.put(type, renderer);
    }

    public @Nullable FeatureRenderer<?> get(FeatureRendererType<?> type) {
        return renderers.get(type);
    }

    public Collection<FeatureRenderer<?>> values() {
        return Collections.unmodifiableCollection(renderers.values());
    }
}

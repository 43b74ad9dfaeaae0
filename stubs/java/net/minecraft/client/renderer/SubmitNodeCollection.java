// Stand-in for Minecraft's per-order submit collection: the render phases of one submit order.
package net.minecraft.client.renderer;

import java.util.List;
import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;

public class SubmitNodeCollection {
    public final FeatureRenderPhase<?> solid = new FeatureRenderPhase<>("solid", false);
    public final FeatureRenderPhase<?> shadows = new FeatureRenderPhase<>("shadows", false);
    public final FeatureRenderPhase<?> translucent = new FeatureRenderPhase<>("translucent", true);
    public final FeatureRenderPhase<?> flames = new FeatureRenderPhase<>("flames", false);
    public final FeatureRenderPhase<?> nameTags = new FeatureRenderPhase<>("name_tags", false);
    public final FeatureRenderPhase<?> seeThrough = new FeatureRenderPhase<>("see_through", false);
    private final List<FeatureRenderPhase<?>> allPhases = List.of(solid, shadows, translucent, flames, nameTags, seeThrough);

    public List<FeatureRenderPhase<?>> allPhases() {
        return allPhases;
    }
}

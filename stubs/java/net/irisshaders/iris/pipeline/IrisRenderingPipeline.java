// Stand-in for Iris's rendering pipeline of a shader pack: it owns the shadow renderer.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.shadows.ShadowRenderer;

public class IrisRenderingPipeline {
    private final ShadowRenderer shadowRenderer = new ShadowRenderer();

    public ShadowRenderer shadowRenderer() {
        return shadowRenderer;
    }
}

// Stand-in for Iris's pipeline manager: a shader pack switched on makes a new pipeline object.
package net.irisshaders.iris.pipeline;

import org.jspecify.annotations.Nullable;

public class PipelineManager {
    private @Nullable IrisRenderingPipeline pipeline;

    public @Nullable IrisRenderingPipeline getPipelineNullable() {
        return pipeline;
    }

    public void setShaderPack(final boolean inUse) {
        pipeline = inUse ? new IrisRenderingPipeline() : null;
    }
}

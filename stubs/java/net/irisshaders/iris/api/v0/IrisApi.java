// Stand-in for Iris's public API: whether a shader pack is in use.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return Iris.getPipelineManager().getPipelineNullable() != null;
    }
}

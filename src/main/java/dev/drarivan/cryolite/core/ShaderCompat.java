/*
 * Finds Iris through reflection the first time either public method runs, and keeps the handles in
 * static fields. It then answers whether a shader pack is in use and which pipeline is active. Any
 * lookup or call failure gives false or null instead of throwing.
 */
package dev.drarivan.cryolite.core;

import java.lang.reflect.Method;

import org.jspecify.annotations.Nullable;

/**
 * Optional Iris shaderpack detection, reflected so Cryolite carries no compile-time dependency.
 */
public final class ShaderCompat {

    /**
     * Set at the start of lookUp, so a failed lookup is never retried.
     */
    private static boolean looked;
    private static @Nullable Object api;
    private static @Nullable Method inUse;
    /** Iris pipeline manager accessors; null when unavailable. */
    private static @Nullable Method pipelineManager, pipeline;

    private ShaderCompat() {
    }

    private static void lookUp() {
        if (looked) return;
        looked = true;
        try {
            Class<?> irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = irisApi.getMethod("getInstance").invoke(null);
            inUse = irisApi.getMethod("isShaderPackInUse");
        } catch (Throwable t) {
            // A failure at either step disables shaderPackInUse, which checks api first.
            api = null;
        }
        // Separate from the block above, so the pipeline accessors can still load if the public
        // API class is missing.
        try {
            pipelineManager = Class.forName("net.irisshaders.iris.Iris").getMethod("getPipelineManager");
            pipeline = pipelineManager.getReturnType().getMethod("getPipelineNullable");
        } catch (Throwable t) {
            pipelineManager = null;
        }
    }

    /** The active Iris pipeline, or null when unavailable. */
    public static @Nullable Object pipeline() {
        lookUp();
        if (pipelineManager == null || pipeline == null) return null;
        try {
            // getPipelineManager is invoked statically, and its result is the receiver for
            // getPipelineNullable.
            return pipeline.invoke(pipelineManager.invoke(null));
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean shaderPackInUse() {
        lookUp();
        if (api == null || inUse == null) return false;
        try {
            return (boolean) inUse.invoke(api);
        } catch (Throwable t) {
            return false;
        }
    }
}

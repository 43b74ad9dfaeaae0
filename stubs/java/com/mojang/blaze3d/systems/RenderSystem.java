// Stand-in for the game's RenderSystem: the one device, samplers, pipeline lookup and a few render-thread globals.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final Map<RenderPipeline, CompiledRenderPipeline> COMPILED = new HashMap<>();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final AutoStorageIndexBuffer SEQUENTIAL = new AutoStorageIndexBuffer();

    private RenderSystem() {}

    /**
     * Returns the device built at class load; the game's RenderSystem throws when asked before its
     * device is initialized.
     */
    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    /**
     * Reads both shaders of the pipeline from the class path (assets/ns/shaders/path.vsh and .fsh);
     * a missing one is an error. Found pipelines are kept, failures are not.
     */
    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        CompiledRenderPipeline compiled = COMPILED.get(pipeline);
        if (compiled == null) {
            readShader(pipeline.getVertexShader(), ".vsh");
            readShader(pipeline.getFragmentShader(), ".fsh");
            compiled = new CompiledRenderPipeline();
            COMPILED.put(pipeline, compiled);
        }
        return compiled;
    }

    private static String readShader(Identifier id, String extension) {
        String path = "assets/" + id.getNamespace() + "/shaders/" + id.getPath() + extension;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = RenderSystem.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing shader " + path);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("could not read shader " + path, e);
        }
    }

    /** The stand-in has no default uniforms to bind. */
    public static void bindDefaultUniforms(RenderPass pass) {
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    /**
     * The topology is ignored and one buffer is shared; the game keeps separate buffers for quads,
     * lines and other modes.
     */
    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL;
    }

    /**
     * Fixed to PERSPECTIVE; the game returns the type set with the last projection matrix.
     */
    public static ProjectionType getProjectionType() {
        return ProjectionType.PERSPECTIVE;
    }

    /** The shared index buffer for a topology; only remembers how many indices were asked for. */
    public static final class AutoStorageIndexBuffer {
        private int indexCount;

        public void requestIndexCount(int count) {
            indexCount = Math.max(indexCount, count);
        }

        /**
         * Always INT; the game uses SHORT while the requested count fits.
         */
        public IndexType type() {
            return IndexType.INT;
        }
    }
}

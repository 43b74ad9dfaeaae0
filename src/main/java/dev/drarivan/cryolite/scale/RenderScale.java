package dev.drarivan.cryolite.scale;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.drarivan.cryolite.core.Cryolite;
import dev.drarivan.cryolite.core.ShaderCompat;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * FSR-style render scale: render the level at {@code 1/scale} resolution into a small target, then
 * upscale it with EASU and sharpen it with RCAS into the real target.
 *
 * <p>Inactive while a shader pack is in use ({@link ShaderCompat#shaderPackInUse()}), checked every
 * frame.</p>
 */
public final class RenderScale {

    /** Render scale factor; above 1 the level renders below native resolution. */
    public static volatile double scale = 1.0;

    /** RCAS sharpness, passed to the shader as a define. */
    public static final float SHARPNESS = 0.2F;

    private static final Identifier EASU_FS = Identifier.fromNamespaceAndPath("cryolite", "core/fsr_easu");
    private static final Identifier RCAS_FS = Identifier.fromNamespaceAndPath("cryolite", "core/fsr_rcas");

    public static final RenderPipeline EASU = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("cryolite", "pipeline/fsr_easu"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(EASU_FS)
            .withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .build();

    public static final RenderPipeline RCAS = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("cryolite", "pipeline/fsr_rcas"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(RCAS_FS)
            // Sharpness is a compile-time define.
            .withShaderDefine("RCAS_SHARPNESS", SHARPNESS)
            .withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .build();

    private static @Nullable TextureTarget level;
    private static @Nullable TextureTarget upscaled;

    /** The real target begin() parked; end() resolves into it and clears the slot. */
    private static @Nullable RenderTarget real;

    private RenderScale() {}

    /**
     * Re-evaluated on every call, so toggling Cryolite or a shader pack takes effect the next
     * frame. The 1.0001 margin treats values within float noise of 1 as native.
     */
    private static boolean active() {
        return scale > 1.0001 && Cryolite.enabled && !ShaderCompat.shaderPackInUse();
    }

    /**
     * Parks the real target and hands back the small one. Null means native resolution - not
     * scaling, a shader pack in use, or no color texture on the main target.
     */
    public static @Nullable RenderTarget begin(final RenderTarget main) {
        if (!active() || main.getColorTexture() == null) {
            return null;
        }
        // For example, 1920x1080 at scale 1.5 gives 1280x720; max(1) keeps a tiny window from
        // producing a zero size.
        final int w = Math.max(1, Math.round((float) main.width / (float) scale));
        final int h = Math.max(1, Math.round((float) main.height / (float) scale));
        // The small target copies main's depth format, falling back to D32_FLOAT when main has
        // none.
        final GpuFormat depth = main.getDepthTexture() != null
                ? main.getDepthTexture().getFormat()
                : GpuFormat.D32_FLOAT;
        // Rebuilt only when the size changes; a change in depth format alone keeps the old target.
        if (level == null || level.width != w || level.height != h) {
            // This also frees upscaled, which end() rebuilds at full size.
            close();
            level = new TextureTarget("Cryolite level", w, h, GpuFormat.RGBA8_UNORM, depth);
        }
        // real is set only on the scaled path, so end() does nothing for frames that began at
        // native resolution.
        real = main;
        return level;
    }

    /**
     * Upscales the small target into the real one and returns the real one; null if begin() parked
     * nothing.
     */
    public static @Nullable RenderTarget end(final RenderTarget current) {
        // The slot is cleared before any pass runs, so a throwing pass or a foreign target never
        // leaves main parked for the next frame.
        final RenderTarget main = real;
        if (main == null) return null;
        real = null;
        // Anything other than the small target as current means the level was not drawn into it.
        if (level == null || current != level) {
            return main; // not rendering to the small target; nothing to upscale
        }
        try {
            if (upscaled == null || upscaled.width != main.width || upscaled.height != main.height) {
                if (upscaled != null) upscaled.destroyBuffers();
                // Color only; the upscale target has no depth attachment.
                upscaled = new TextureTarget(
                        "Cryolite upscaled", main.width, main.height, GpuFormat.RGBA8_UNORM, null);
            }
            // Order matters: EASU stretches level into upscaled at full size, then RCAS sharpens
            // that into main.
            pass(EASU, level, upscaled, "Cryolite EASU");
            pass(RCAS, upscaled, main, "Cryolite RCAS");
        } catch (final Throwable t) {
            // A failed pass switches scaling off instead of failing the frame.
            Cryolite.LOG.error("[CRYOLITE] render scale pass failed, switching it off", t);
            // After this, active() is false on the next begin(); the targets stay allocated until
            // close().
            scale = 1.0;
        }
        return main;
    }

    private static void pass(
            final RenderPipeline pipeline, final RenderTarget from, final RenderTarget to, final String label
    ) {
        // Color only: no depth attachment and no clear value.
        try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> label, to.getColorTextureView(), Optional.empty(), null, OptionalDouble.empty())
        ) {
            renderPass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
            RenderSystem.bindDefaultUniforms(renderPass);
            // Sampled with NEAREST and clamped to the edge; any filtering is left to the shader.
            renderPass.setUniform("InSampler", from.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            // Three vertices with no vertex buffer; their positions come from the screenquad
            // vertex shader.
            renderPass.draw(3, 1, 0, 0);
        }
    }

    /** Frees both targets; they are rebuilt on the next use. */
    public static void close() {
        // Both slots are nulled so the next begin()/end() rebuilds them at the current sizes.
        if (level != null) {
            level.destroyBuffers();
            level = null;
        }
        if (upscaled != null) {
            upscaled.destroyBuffers();
            upscaled = null;
        }
    }
}

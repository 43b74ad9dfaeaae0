/*
 * Swaps the loading screen's logo for a custom splash image once SplashImage reports ready. The
 * first logo blit in extractRenderState draws the whole image, cropped to cover the screen. The
 * second blit is skipped, and each IntSupplier.getAsInt call there returns the image's background
 * colour. Until the image is ready, all three wrappers call the original operation.
 */
package dev.drarivan.cryolite.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.drarivan.cryolite.splash.SplashImage;

import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Das Lade-Bild: ist ein eigenes Bild bereit, ersetzt es die beiden
 * Logo-Blits und dessen Hintergrundfarbe die Vanilla-Hintergrundfarbe.
 * Andernfalls bleibt alles wie bei Vanilla.
 */
@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayMixin {
    /**
     * Descriptor of the blit overload taking pipeline, texture, two int positions, two float UVs
     * and seven more ints; ordinals 0 and 1 pick its first and second call.
     */
    private static final String BLIT = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit("
            + "Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIIIIII)V";

    // Center-Crop: das komplette Bild deckt den Bildschirm (je nach Seitenverhältnis
    // an Breite oder Höhe) - es wird nur am Rand beschnitten statt gequetscht
    @WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE", target = BLIT, ordinal = 0))
    private void cryolite$logoLeft(final GuiGraphicsExtractor g, final RenderPipeline pipeline, final Identifier texture,
            final int x, final int y, final float u, final float v, final int w, final int h,
            final int srcW, final int srcH, final int texW, final int texH, final int color,
            final Operation<Void> original) {
        if (!SplashImage.ready()) {
            original.call(g, pipeline, texture, x, y, u, v, w, h, srcW, srcH, texW, texH, color);
            return;
        }
        final int gw = g.guiWidth();
        final int gh = g.guiHeight();
        final int iw = SplashImage.width();
        final int ih = SplashImage.height();
        // The larger ratio makes the image cover both sides. For a 480×270 GUI and a 1920×1200
        // image the ratios are 0.25 and 0.225, so scale is 0.25. That gives sw = 1920 and sh =
        // 1080, with the source starting at v = 60, cutting 60 pixels from top and bottom.
        final double scale = Math.max((double) gw / iw, (double) gh / ih);
        // Min keeps rounding from asking for more pixels than the image has.
        final int sw = Math.min(iw, (int) Math.round(gw / scale));
        final int sh = Math.min(ih, (int) Math.round(gh / scale));
        // Fills the full GUI area from the centred source region, passing vanilla's colour
        // argument through.
        g.blit(RenderPipelines.GUI_TEXTURED, SplashImage.ID,
                0, 0, (iw - sw) / 2f, (ih - sh) / 2f,
                gw, gh, sw, sh, iw, ih, color);
    }

    // Rechter Logo-Teil entfällt beim eigenen Bild
    @WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE", target = BLIT, ordinal = 1))
    private void cryolite$logoRight(final GuiGraphicsExtractor g, final RenderPipeline pipeline, final Identifier texture,
            final int x, final int y, final float u, final float v, final int w, final int h,
            final int srcW, final int srcH, final int texW, final int texH, final int color,
            final Operation<Void> original) {
        // With the image ready, nothing is drawn for this call.
        if (!SplashImage.ready()) {
            original.call(g, pipeline, texture, x, y, u, v, w, h, srcW, srcH, texW, texH, color);
        }
    }

    // Hintergrund: beim eigenen Bild dessen Hintergrundfarbe, sonst Vanilla
    @WrapOperation(method = "extractRenderState",
            at = @At(value = "INVOKE", target = "Ljava/util/function/IntSupplier;getAsInt()I"))
    private int cryolite$background(final IntSupplier supplier, final Operation<Integer> original) {
        // No ordinal is given, so every getAsInt call in the method is wrapped.
        return SplashImage.ready() ? SplashImage.backgroundColor() : original.call(supplier);
    }
}

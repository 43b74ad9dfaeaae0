// Stand-in for Minecraft's loading overlay: a background fill and the logo in two halves.
package net.minecraft.client.gui.screens;

import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class LoadingOverlay {
    private static final Identifier LOGO = Identifier.fromNamespaceAndPath("minecraft", "textures/gui/title/logo.png");
    /**
     * A fixed dark grey, unlike Minecraft, whose loading background colour follows the
     * dark-background accessibility option.
     */
    private static final IntSupplier BACKGROUND = () -> 0xFF202020;

    public void extractRenderState(final GuiGraphicsExtractor graphics) {
        final int width = graphics.guiWidth();
        final int height = graphics.guiHeight();
        final IntSupplier background = BACKGROUND;
        graphics.fill(0, 0, width, height, background.getAsInt());
        final int half = Math.min(width / 2, height) / 2;
        final int x = width / 2;
        final int y = height / 2 - half / 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, LOGO, x - half, y, 0.0f, 0.0f, half, half, 128, 64, 128, 128, 0xFFFFFFFF);
        graphics.blit(RenderPipelines.GUI_TEXTURED, LOGO, x, y, 0.0f, 64.0f, half, half, 128, 64, 128, 128, 0xFFFFFFFF);
    }
}

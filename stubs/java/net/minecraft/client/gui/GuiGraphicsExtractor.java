// Stand-in for Minecraft's GUI draw list: records each fill and blit as a line.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<String> recorded = new ArrayList<>();

    public GuiGraphicsExtractor(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    /**
     * Nothing is drawn here; fill and blit only append a text line to recorded, unlike the game,
     * which queues them for rendering.
     */
    public void fill(final int x0, final int y0, final int x1, final int y1, final int color) {
        recorded.add(String.format("fill %d %d %d %d #%08X", x0, y0, x1, y1, color));
    }

    public void blit(final RenderPipeline pipeline, final Identifier texture, final int x, final int y, final float u,
            final float v, final int width, final int height, final int srcWidth, final int srcHeight,
            final int textureWidth, final int textureHeight, final int color) {
        recorded.add(String.format("blit %s at %d %d size %dx%d from %s %s size %dx%d of %dx%d #%08X", texture, x, y,
                width, height, u, v, srcWidth, srcHeight, textureWidth, textureHeight, color));
    }

    public List<String> recorded() {
        return recorded;
    }
}

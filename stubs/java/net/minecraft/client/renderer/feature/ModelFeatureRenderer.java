// Stand-in for Minecraft's ModelFeatureRenderer: draws each model submit as the six faces of its box.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.feature.submit.ModelSubmit;
import net.minecraft.client.renderer.rendertype.RenderType;

public class ModelFeatureRenderer extends RenderTypeFeatureRenderer<ModelSubmit> {
    public static final FeatureRendererType<ModelSubmit> TYPE = FeatureRendererType.create("model");

    /** Block breaking progress drawn over a model. */
    public record CrumblingOverlay(int progress) {
    }

    @Override
    protected RenderType renderType(ModelSubmit submit) {
        return submit.renderType();
    }

    /**
     * Draws the submit's box with the whole texture on every face and overlay 0, whereas
     * Minecraft's ModelFeatureRenderer draws the submitted model's parts with their own UVs and
     * overlay.
     */
    @Override
    protected void write(ModelSubmit s, VertexConsumer consumer) {
        float x0 = s.minX(), y0 = s.minY(), z0 = s.minZ();
        float x1 = s.maxX(), y1 = s.maxY(), z1 = s.maxZ();
        // each face counter-clockwise seen from outside
        quad(s, consumer, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        quad(s, consumer, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        quad(s, consumer, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        quad(s, consumer, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(s, consumer, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(s, consumer, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
    }

    private static void quad(ModelSubmit s, VertexConsumer consumer, float nx, float ny, float nz, float... corners) {
        float[] us = {0, 1, 1, 0};
        float[] vs = {1, 1, 0, 0};
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(s.pose(), corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                    .setColor(s.color())
                    .setUv(us[i], vs[i])
                    .setOverlay(0)
                    .setLight(s.light())
                    .setNormal(nx, ny, nz);
        }
    }
}

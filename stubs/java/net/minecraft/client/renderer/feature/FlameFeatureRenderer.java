// Stand-in for Minecraft's FlameFeatureRenderer: draws the fire on burning entities (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.List;
import net.minecraft.client.renderer.feature.submit.FlameSubmit;
import net.minecraft.client.renderer.oit.OitStage;
import org.jspecify.annotations.Nullable;

public class FlameFeatureRenderer implements FeatureRenderer<FlameSubmit> {
    public static final FeatureRendererType<FlameSubmit> TYPE = FeatureRendererType.create("flame");

    @Override
    public void prepareGroup(FeatureFrameContext context, List<FlameSubmit> submits, boolean strictlyOrdered) {
    }

    @Override
    public void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex,
            List<FlameSubmit> submits, boolean strictlyOrdered) {
    }

    @Override
    public void finishExecute(FeatureFrameContext context) {
    }
}

// Stand-in for Minecraft's ItemFeatureRenderer: draws items (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.List;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.oit.OitStage;
import org.jspecify.annotations.Nullable;

public class ItemFeatureRenderer implements FeatureRenderer<SubmitNode> {
    public static final FeatureRendererType<SubmitNode> TYPE = FeatureRendererType.create("item");

    @Override
    public void prepareGroup(FeatureFrameContext context, List<SubmitNode> submits, boolean strictlyOrdered) {
    }

    @Override
    public void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex,
            List<SubmitNode> submits, boolean strictlyOrdered) {
    }

    @Override
    public void finishExecute(FeatureFrameContext context) {
    }
}

// Stand-in for Minecraft's FeatureRenderer: prepares groups of submits, then draws them by group index.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.List;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.oit.OitStage;
import org.jspecify.annotations.Nullable;

public interface FeatureRenderer<S extends SubmitNode> {
    void prepareGroup(FeatureFrameContext context, List<S> submits, boolean strictlyOrdered);

    void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex,
            List<S> submits, boolean strictlyOrdered);

    void finishExecute(FeatureFrameContext context);
}

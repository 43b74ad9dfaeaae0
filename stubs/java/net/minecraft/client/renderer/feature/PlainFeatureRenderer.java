// Stand-in base of Minecraft's feature renderers that this stand-in never draws: each step does nothing.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.List;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.oit.OitStage;
import org.jspecify.annotations.Nullable;

/**
 * Every step is empty, so submits handed to these renderers draw nothing, unlike Minecraft's
 * feature renderers, which draw them.
 */
public abstract class PlainFeatureRenderer<S extends SubmitNode> implements FeatureRenderer<S> {
    @Override
    public void prepareGroup(FeatureFrameContext context, List<S> submits, boolean strictlyOrdered) {
    }

    @Override
    public void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex,
            List<S> submits, boolean strictlyOrdered) {
    }

    @Override
    public void finishExecute(FeatureFrameContext context) {
    }
}

// Stand-in for Minecraft's ShadowFeatureRenderer: draws entity shadows (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.List;
import net.minecraft.client.renderer.feature.submit.ShadowSubmit;
import net.minecraft.client.renderer.oit.OitStage;
import org.jspecify.annotations.Nullable;

public class ShadowFeatureRenderer implements FeatureRenderer<ShadowSubmit> {
    public static final FeatureRendererType<ShadowSubmit> TYPE = FeatureRendererType.create("shadow");

    @Override
    public void prepareGroup(FeatureFrameContext context, List<ShadowSubmit> submits, boolean strictlyOrdered) {
    }

    @Override
    public void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex,
            List<ShadowSubmit> submits, boolean strictlyOrdered) {
    }

    @Override
    public void finishExecute(FeatureFrameContext context) {
    }
}

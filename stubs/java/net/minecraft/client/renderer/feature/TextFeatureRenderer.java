// Stand-in for Minecraft's TextFeatureRenderer: draws text such as name tags (plain, draws nothing).
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.List;
import net.minecraft.client.renderer.feature.submit.TextSubmit;
import net.minecraft.client.renderer.oit.OitStage;
import org.jspecify.annotations.Nullable;

public class TextFeatureRenderer implements FeatureRenderer<TextSubmit> {
    public static final FeatureRendererType<TextSubmit> TYPE = FeatureRendererType.create("text");

    @Override
    public void prepareGroup(FeatureFrameContext context, List<TextSubmit> submits, boolean strictlyOrdered) {
    }

    @Override
    public void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex,
            List<TextSubmit> submits, boolean strictlyOrdered) {
    }

    @Override
    public void finishExecute(FeatureFrameContext context) {
    }
}

// Stand-in for Minecraft's OrderedSubmitNodeCollector: takes submits for one submit order and files them into phases.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.neoforged.neoforge.client.submit.RenderPhaseKey;

public interface OrderedSubmitNodeCollector {
    <S extends SubmitNode> void submitSpecial(RenderPhaseKey<S> phase, S submit);

    void submitModelBox(PoseStack pose, float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
            RenderType type, int light, int color);

    void submitText(PoseStack pose, String text, int light, boolean seeThrough);

    void submitFlame(PoseStack pose);
}

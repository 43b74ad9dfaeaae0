// Stand-in for Minecraft's RenderTypeFeatureRenderer: writes each submit into a per-RenderType buffer, uploads and draws it.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import org.jspecify.annotations.Nullable;

public abstract class RenderTypeFeatureRenderer<S extends SubmitNode> implements FeatureRenderer<S> {
    private record Prepared(PreparedRenderType type, StagedVertexBuffer.ExecuteInfo info) {
    }

    // index = prepareGroup call number this frame
    private final List<List<Prepared>> groups = new ArrayList<>();

    protected abstract RenderType renderType(S submit);

    protected abstract void write(S submit, VertexConsumer consumer);

    @Override
    public void prepareGroup(FeatureFrameContext context, List<S> submits, boolean strictlyOrdered) {
        Set<RenderType> written = new LinkedHashSet<>();
        for (S submit : submits) {
            RenderType type = renderType(submit);
            VertexConsumer consumer = context.stagedVertexBuffer().getBuffer(type);
            write(submit, consumer);
            written.add(type);
        }
        List<Prepared> prepared = new ArrayList<>();
        for (RenderType type : written) {
            StagedVertexBuffer.ExecuteInfo info = context.stagedVertexBuffer().upload(type);
            if (info != null) {
                prepared.add(new Prepared(type.prepare(), info));
            }
        }
        groups.add(prepared);
    }

    @Override
    public void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex,
            List<S> submits, boolean strictlyOrdered) {
        if (groupIndex < 0 || groupIndex >= groups.size()) {
            return;
        }
        for (Prepared p : groups.get(groupIndex)) {
            if (stage != null) {
                p.type().drawFromBufferOit(p.info(), stage, renderPass);
            } else {
                p.type().drawFromBuffer(p.info(), renderPass);
            }
        }
    }

    @Override
    public void finishExecute(FeatureFrameContext context) {
        groups.clear();
    }
}

// Stand-in for Minecraft's PreparedRenderType: a render type ready to draw an uploaded buffer into a render pass.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.commands.RenderPass;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.oit.OitStage;

public class PreparedRenderType {
    PreparedRenderType() {
    }

    public void drawFromBuffer(StagedVertexBuffer.ExecuteInfo info, RenderPass pass) {
        pass.drawIndexed(info.vertexBuffer(), info.indexBuffer(), info.indexType(), info.baseVertex(), info.firstIndex(),
                info.indexCount());
    }

    public void drawFromBufferOit(StagedVertexBuffer.ExecuteInfo info, OitStage stage, RenderPass pass) {
        drawFromBuffer(info, pass);
        stage.draws++;
    }
}

// Stand-in for Minecraft's FeatureFrameContext: what feature renderers get for one frame, incl. the staged vertex buffer.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.AtlasManager;

public record FeatureFrameContext(OptionsRenderState options, Font font, BlockStateModelSet blockStateModels,
        BlockColors blockColors, TextureManager textureManager, AtlasManager atlasManager, LightTexture lightTexture,
        StagedVertexBuffer stagedVertexBuffer) {
}

// Stand-in for Minecraft's texture manager: textures are registered by identifier, none are kept.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureManager {
    public void register(final Identifier id, final AbstractTexture texture) {
    }
}

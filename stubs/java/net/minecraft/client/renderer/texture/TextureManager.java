// Stand-in for Minecraft's texture manager: textures by identifier.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(final Identifier id, final AbstractTexture texture) {
        textures.put(id, texture);
    }

    public AbstractTexture getTexture(final Identifier id) {
        return textures.get(id);
    }
}

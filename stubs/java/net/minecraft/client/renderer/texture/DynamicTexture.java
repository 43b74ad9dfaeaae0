// Stand-in for Minecraft's texture made from a decoded image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(final Supplier<String> label, final NativeImage pixels) {
        super(label);
    }
}

// Stand-in for Minecraft's screenshot: writes a PNG of the target's size into screenshots/.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(final File gameDirectory, final String name, final RenderTarget target, final int downscale,
            final Consumer<Component> callback) {
        final File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            // Writes a blank image of the scaled size rather than the target's pixels, which
            // Minecraft reads back from the GPU.
            ImageIO.write(new BufferedImage(target.width / downscale, target.height / downscale, BufferedImage.TYPE_INT_RGB),
                    "png", file);
            callback.accept(Component.literal("Saved screenshot as " + name));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}

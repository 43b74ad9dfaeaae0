// Stand-in for the game's native image: a decoded picture (PNG and whatever else javax.imageio reads).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    private NativeImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static NativeImage read(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            throw new IOException("not a readable image (" + data.length + " bytes)");
        }
        int w = image.getWidth();
        int h = image.getHeight();
        return new NativeImage(w, h, image.getRGB(0, 0, w, h, null, 0, w));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The pixel as ARGB. */
    public int getPixel(int x, int y) {
        if (pixels == null) {
            throw new IllegalStateException("image is closed");
        }
        return pixels[y * width + x];
    }

    @Override
    public void close() {
        pixels = null;
    }
}

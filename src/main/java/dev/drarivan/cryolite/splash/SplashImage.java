package dev.drarivan.cryolite.splash;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.drarivan.cryolite.core.CryoliteConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Owns the loading-screen image: loads a user-supplied png from the config folder or
 * the bundled one, and registers it as a texture.
 */
public final class SplashImage {

	/** Identifier the splash image is registered under (when enabled). */
	public static final Identifier ID = Identifier.fromNamespaceAndPath("cryolite", "splash");
	private static final Logger LOG = LogUtils.getLogger();
	private static final String BUNDLED = "/assets/cryolite/splash/splash.png";
	private static boolean tried, ok;
	private static int width, height;

	private SplashImage() {}

	private static final class SplashTexture extends DynamicTexture {
		SplashTexture(NativeImage image) {
			super(() -> "cryolite splash", image);
			this.sampler = RenderSystem.getSamplerCache().getSampler(
					AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE,
					FilterMode.LINEAR, FilterMode.LINEAR, false);  // smooth scaling, clamped edges
		}
	}

	private static boolean enabled() {
		// Before the config is loaded, get() throws, and the splash counts as enabled.
		try { return CryoliteConfig.SPLASH.get(); }
		catch (IllegalStateException notLoadedYet) { return true; }
	}

	/** Loads and registers the image once (no-op when disabled). */
	public static boolean ready() {
		// tried is set before loading, so a failed or disabled load is never retried, and ok stays
		// false for the rest of the session.
		if (!tried) { tried = true; if (enabled()) load(); }
		return ok;
	}

	/**
	 * Both stay 0 until an image has been decoded.
	 */
	public static int width() { return width; }
	public static int height() { return height; }

	/** Return the opaque background colour from config, or a dark default if it can't be parsed. */
	public static int backgroundColor() {
		try {
			String hex = CryoliteConfig.SPLASH_BACKGROUND.get().trim();
			if (hex.startsWith("#")) hex = hex.substring(1);
			// Alpha is always forced opaque and only the low 24 bits are kept, so "#1A2B3C" gives
			// 0xFF1A2B3C; text that doesn't fit an int or isn't hex falls back to the default.
			return 0xFF000000 | (Integer.parseInt(hex, 16) & 0x00FFFFFF);
		} catch (RuntimeException ignored) { return 0xFF050B14; }
	}

	/** Return a user-supplied image from the config folder, if one exists. */
	private static byte[] custom() throws IOException {
		Path dir = FMLPaths.CONFIGDIR.get().resolve("cryolite");
		// The config file takes priority over the bundled image.
		for (String name : new String[] {"splash.png"}) {
			Path p = dir.resolve(name);
			if (Files.isRegularFile(p)) return Files.readAllBytes(p);
		}
		return null;
	}

	private static void load() {
		try {
			byte[] data = custom();
			if (data == null) {
				try (InputStream in = SplashImage.class.getResourceAsStream(BUNDLED)) {
					// Without a bundled resource this returns quietly with ok still false.
					if (in == null) return;
					data = in.readAllBytes();
				}
			}
			NativeImage image = NativeImage.read(data);
			width = image.getWidth();
			height = image.getHeight();
			Minecraft.getInstance().getTextureManager().register(ID, new SplashTexture(image));
			ok = true;
			LOG.info("Cryolite: custom loading screen {}x{} active", width, height);
		} catch (Throwable t) {
			LOG.warn("Cryolite: custom loading screen not used ({})", t.toString());
			ok = false;
		}
	}

}

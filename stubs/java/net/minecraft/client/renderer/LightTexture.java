// Stand-in for Minecraft's light map: only handed on to feature renderers.
package net.minecraft.client.renderer;

public class LightTexture {
}

// Stand-in for Minecraft's per-frame options snapshot: only handed on to feature renderers.
package net.minecraft.client.renderer.state;

public class OptionsRenderState {
}

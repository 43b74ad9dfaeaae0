// Stand-in for Minecraft's per-frame game render state.
package net.minecraft.client.renderer.state;

public class GameRenderState {
    public final OptionsRenderState optionsRenderState = new OptionsRenderState();
}

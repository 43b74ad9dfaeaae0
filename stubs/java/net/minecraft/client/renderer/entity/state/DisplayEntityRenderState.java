// Stand-in for Minecraft's extracted display-entity state.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Display;

import org.jspecify.annotations.Nullable;

public class DisplayEntityRenderState extends EntityRenderState {
    public Display.@Nullable RenderState renderState;
    public @Nullable Object subState;
}

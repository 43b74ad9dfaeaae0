// Stand-in for Minecraft's extracted entity state: what the renderer draws from.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class EntityRenderState {
    /** One patch of the shadow under an entity, relative to it, with its opacity. */
    public record ShadowPiece(float x, float y, float z, float alpha) {
    }

    public @Nullable EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float yRot;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public int lightCoords;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
    public float shadowRadius;
    public double distanceToCameraSq;
    public @Nullable Component nameTag;
    public boolean displayFireAnimation;
    public boolean glowing;

    public boolean appearsGlowing() {
        return glowing;
    }
}

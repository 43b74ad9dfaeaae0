/*
 * Mixin invoker that exposes three protected EntityRenderer methods through a cast: extracting an
 * entity's shadow into a render state, getting its culling box at a partial tick, and whether
 * culling applies to it.
 */
package dev.drarivan.cryolite.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Zugriff auf protected Methoden von EntityRenderer. */
@Mixin(EntityRenderer.class)
public interface EntityRendererInvoker {
    @Invoker("extractShadow")
    void cryolite$extractShadow(EntityRenderState state, Minecraft minecraft, Level level);

    @Invoker("getBoundingBoxForCulling")
    AABB cryolite$cullingBox(Entity entity, float partialTicks);

    @Invoker("affectedByCulling")
    boolean cryolite$affectedByCulling(Entity entity);
}

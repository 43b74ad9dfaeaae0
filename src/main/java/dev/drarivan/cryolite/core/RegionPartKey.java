/*
 * Groups captured parts in Region.rebuild, where equal keys merge into one draw.
 */
package dev.drarivan.cryolite.core;

import net.minecraft.client.renderer.rendertype.RenderType;

record RegionPartKey(int order, int phaseIndex, RenderType renderType) {
}

// Stand-in for Minecraft's block model set: only handed on to feature renderers.
package net.minecraft.client.renderer.block;

public class BlockStateModelSet {
}

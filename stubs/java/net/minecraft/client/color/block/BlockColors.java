// Stand-in for Minecraft's block colours: only handed on to feature renderers.
package net.minecraft.client.color.block;

public class BlockColors {
}

// Stand-in for Minecraft's font: only handed on to feature renderers.
package net.minecraft.client.gui;

public class Font {
}

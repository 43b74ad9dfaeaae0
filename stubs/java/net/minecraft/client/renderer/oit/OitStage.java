// Stand-in for Minecraft's OitStage: the order-independent transparency stage handed to feature renderers (plain, holds nothing).
package net.minecraft.client.renderer.oit;

public class OitStage {
}

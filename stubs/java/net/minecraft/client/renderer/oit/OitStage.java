// Stand-in for Minecraft's OitStage: the order-independent transparency stage handed to feature renderers (plain, counts the draws sent through it).
package net.minecraft.client.renderer.oit;

public class OitStage {
    public int draws;
}

// Stand-in for Minecraft's frame limit while the window is inactive.
package net.minecraft.client;

public enum InactivityFpsLimit {
    MINIMIZED,
    AFK
}

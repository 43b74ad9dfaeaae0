// Stand-in for Minecraft's DebugScreenProfile: a preset of debug entry statuses.
package net.minecraft.client.gui.components.debug;

public enum DebugScreenProfile {
    DEFAULT,
    PERFORMANCE
}

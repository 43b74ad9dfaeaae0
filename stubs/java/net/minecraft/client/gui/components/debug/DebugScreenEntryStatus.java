// Stand-in for Minecraft's DebugScreenEntryStatus: when a debug entry is shown.
package net.minecraft.client.gui.components.debug;

public enum DebugScreenEntryStatus {
    ALWAYS_ON,
    IN_OVERLAY,
    NEVER
}

// Stand-in for NeoForge's RegisterDebugEntriesEvent: adds entries to the F3 debug screen's list.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.components.debug.DebugScreenEntry;
import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.gui.components.debug.DebugScreenProfile;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterDebugEntriesEvent extends Event {
    private final DebugScreenEntryList list;

    public RegisterDebugEntriesEvent(DebugScreenEntryList list) {
        this.list = list;
    }

    public void register(Identifier id, DebugScreenEntry entry) {
        list.register(id, entry);
    }

    public void includeInProfile(Identifier id, DebugScreenProfile profile, DebugScreenEntryStatus status) {
        list.includeInProfile(id, profile, status);
    }
}

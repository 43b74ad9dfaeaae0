// Stand-in for Minecraft's debug entry list: registered F3 entries, their statuses and the overlay switch.
package net.minecraft.client.gui.components.debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class DebugScreenEntryList {
    private final Map<Identifier, DebugScreenEntry> entries = new LinkedHashMap<>();
    private final Map<Identifier, DebugScreenEntryStatus> statuses = new HashMap<>();
    private boolean overlayVisible;

    public void register(Identifier id, DebugScreenEntry entry) {
        if (entries.putIfAbsent(id, entry) != null) {
            throw new IllegalArgumentException("A debug entry named " + id + " was already registered");
        }
    }

    /** Profiles are not kept here; the current status is left as it is. */
    public void includeInProfile(Identifier id, DebugScreenProfile profile, DebugScreenEntryStatus status) {
    }

    public DebugScreenEntryStatus getStatus(Identifier id) {
        return statuses.getOrDefault(id, DebugScreenEntryStatus.NEVER);
    }

    public void setStatus(Identifier id, DebugScreenEntryStatus status) {
        statuses.put(id, status);
    }

    public void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    /** The lines of every entry shown now: ALWAYS_ON ones, and IN_OVERLAY ones while the overlay is visible. */
    public List<String> overlayLines(@Nullable Level level) {
        List<String> lines = new ArrayList<>();
        DebugScreenDisplayer displayer = (group, groupLines) -> lines.addAll(groupLines);
        for (Map.Entry<Identifier, DebugScreenEntry> e : entries.entrySet()) {
            DebugScreenEntryStatus status = getStatus(e.getKey());
            boolean shown = status == DebugScreenEntryStatus.ALWAYS_ON
                    || (status == DebugScreenEntryStatus.IN_OVERLAY && overlayVisible);
            if (shown && e.getValue().isAllowed(false)) {
                e.getValue().display(displayer, level, null, null);
            }
        }
        return lines;
    }
}

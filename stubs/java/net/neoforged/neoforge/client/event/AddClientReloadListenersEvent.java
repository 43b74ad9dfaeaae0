// Stand-in for NeoForge's AddClientReloadListenersEvent: collects the listeners run on each resource reload.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

public class AddClientReloadListenersEvent extends Event {
    private final Map<Identifier, ResourceManagerReloadListener> listeners = new LinkedHashMap<>();

    /**
     * This stub takes only a ResourceManagerReloadListener, where NeoForge's event accepts any
     * PreparableReloadListener.
     */
    public void addListener(Identifier id, ResourceManagerReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalArgumentException("A reload listener named " + id + " was already added");
        }
    }

    public Map<Identifier, ResourceManagerReloadListener> listeners() {
        return Collections.unmodifiableMap(listeners);
    }
}

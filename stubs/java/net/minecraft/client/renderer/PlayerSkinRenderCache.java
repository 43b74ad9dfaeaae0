// Stand-in for Minecraft's player skin cache: a skin lookup finishes 20 ticks after it was first asked for.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.item.component.ResolvableProfile;

public class PlayerSkinRenderCache {
    private final Map<ResolvableProfile, CompletableFuture<String>> lookups = new HashMap<>();
    private final Map<ResolvableProfile, Integer> waiting = new HashMap<>();

    public CompletableFuture<String> lookup(final ResolvableProfile profile) {
        return lookups.computeIfAbsent(profile, p -> {
            // Here a lookup completes with the profile's name after 20 ticks; the game fetches
            // skins asynchronously instead.
            waiting.put(p, 20);
            return new CompletableFuture<>();
        });
    }

    public void tick() {
        final Iterator<Map.Entry<ResolvableProfile, Integer>> it = waiting.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<ResolvableProfile, Integer> e = it.next();
            if (e.getValue() <= 1) {
                lookups.get(e.getKey()).complete(e.getKey().name());
                it.remove();
            } else {
                e.setValue(e.getValue() - 1);
            }
        }
    }
}

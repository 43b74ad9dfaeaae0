// Stand-in for NeoForge's AddPackFindersEvent: records the built-in packs mods offer.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    private final List<PackFinder> finders = new ArrayList<>();

    public void addPackFinders(Identifier packLocation, PackType packType, Component title, PackSource source,
            boolean alwaysActive, Pack.Position position) {
        // This stub records every finder whatever its pack type, unlike NeoForge, which acts only
        // on finders matching the event's pack type.
        finders.add(new PackFinder(packLocation, packType, title, source, alwaysActive, position));
    }

    public List<PackFinder> finders() {
        return Collections.unmodifiableList(finders);
    }

    public record PackFinder(Identifier packLocation, PackType packType, Component title, PackSource source,
            boolean alwaysActive, Pack.Position position) {
    }
}

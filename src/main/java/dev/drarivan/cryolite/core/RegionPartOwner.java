/*
 * Pairs a captured part with its entry so Region.rebuild can track each entry's quads.
 */
package dev.drarivan.cryolite.core;

import dev.drarivan.cryolite.capture.Captured;

record RegionPartOwner(FrozenEntry owner, Captured.Part part) {
}

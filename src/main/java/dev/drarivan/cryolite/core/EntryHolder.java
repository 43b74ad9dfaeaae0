package dev.drarivan.cryolite.core;

import org.jspecify.annotations.Nullable;

/**
 * Access to the {@link FrozenEntry} attached to an object.
 */
public interface EntryHolder {

    /**
     * Null means no entry is attached to this object.
     */
    @Nullable
    FrozenEntry cryolite$entry();

    void cryolite$setEntry(@Nullable FrozenEntry entry);
}

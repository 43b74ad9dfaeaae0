// Stand-in for Minecraft's Identifier: a namespaced name "namespace:path".
package net.minecraft.resources;

import java.util.regex.Pattern;

public final class Identifier {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        if (!NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Bad namespace '" + namespace + "' in identifier " + namespace + ":" + path);
        }
        if (!PATH.matcher(path).matches()) {
            throw new IllegalArgumentException("Bad path '" + path + "' in identifier " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "ns:path", or "path" meaning the minecraft namespace. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        // Text starting with a colon has an empty namespace here and throws, while Minecraft keeps
        // the minecraft namespace for it.
        return colon < 0
                ? new Identifier("minecraft", text)
                : new Identifier(text.substring(0, colon), text.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

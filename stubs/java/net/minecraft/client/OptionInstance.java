// Stand-in for Minecraft's option holder: one value with get and set.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(final T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(final T value) {
        this.value = value;
    }
}

/*
 * Stand-in for the host's reference-counted resource: the first open() creates the resource through
 * its manager, each open() counts a user, and the close() of the last user destroys it.
 */
package com.talnoro.lang;

import java.util.function.Consumer;

public class ReferenceCountedResource<T> {

    public interface ResourceManager<T> {

        T create();

        void destroy(T instance);
    }

    private final ResourceManager<T> manager;
    private T instance;
    private int users;

    private ReferenceCountedResource(ResourceManager<T> manager) {
        this.manager = manager;
    }

    public static <T> ReferenceCountedResource<T> createFor(ResourceManager<T> manager) {
        return new ReferenceCountedResource<>(manager);
    }

    /** threadSafe: whether callers share it between threads (it always locks). */
    public static <T> ReferenceCountedResource<T> createFor(ResourceManager<T> manager, boolean threadSafe) {
        return new ReferenceCountedResource<>(manager);
    }

    public synchronized T open() {
        if (users == 0) {
            instance = manager.create();
        }
        users++;
        return instance;
    }

    public synchronized void close() {
        if (users > 0 && --users == 0) {
            T closing = instance;
            instance = null;
            manager.destroy(closing);
        }
    }

    /** Runs action on the resource if it is open; says whether it was. */
    public synchronized boolean ifOpen(Consumer<T> action) {
        if (users == 0) {
            return false;
        }
        action.accept(instance);
        return true;
    }
}

/*
 * Stand-in for the host's blocking queue: dequeue waits for an item; drain takes all that wait.
 */
package com.talnoro.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BlockingQueue<T> {

    private final LinkedList<T> items = new LinkedList<>();

    public synchronized void enqueue(T item) {
        items.add(item);
        notifyAll();
    }

    public synchronized T dequeue() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }
        return items.removeFirst();
    }

    /** The next item, or null when none comes within millis. */
    public synchronized T dequeue(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (items.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return items.pollFirst();
    }

    public synchronized List<T> drain() {
        List<T> drained = new ArrayList<>(items);
        items.clear();
        return drained;
    }

    public synchronized int size() {
        return items.size();
    }
}

/*
 * Stand-in for the host's blocking queue: dequeue waits for an item; drain takes all that wait.
 */
package com.talnoro.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BlockingQueue<T> {

    /** A waiter's handle: cancelling it makes its dequeue(key) return null. */
    public class DequeueKey {
        private boolean cancelled;

        public void cancel() {
            synchronized (BlockingQueue.this) {
                cancelled = true;
                BlockingQueue.this.notifyAll();
            }
        }
    }

    private final LinkedList<T> items = new LinkedList<>();
    private boolean closed;

    public synchronized DequeueKey createDequeueKey() {
        return new DequeueKey();
    }

    /** The next item, or null once key is cancelled or the queue closed. */
    public synchronized T dequeue(DequeueKey key) throws InterruptedException {
        while (items.isEmpty() && !key.cancelled && !closed) {
            wait();
        }
        return key.cancelled || closed ? null : items.removeFirst();
    }

    /** Wakes every waiter; dequeue(key) then returns null. */
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    /** Takes all that wait; responseCode: what a subclass tells them on the way out. */
    public List<T> drain(String responseCode) {
        return drain();
    }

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

/*
 * Stand-in for the host core: the task queue on which listeners are called back, one task after
 * another, away from the thread that received the message.
 */
package com.talnoro.a3.a3core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class A3Core {

    private static final TaskQueue QUEUE = new TaskQueue();

    private A3Core() {
    }

    public static TaskQueue getRunnableTaskQueue() {
        return QUEUE;
    }

    /** Runs the tasks added, in order, on one daemon thread. */
    public static final class TaskQueue {

        private final ExecutorService m_executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "A3Core task queue");
            t.setDaemon(true);
            return t;
        });

        public void addTask(Runnable task) {
            m_executor.execute(task);
        }
    }
}

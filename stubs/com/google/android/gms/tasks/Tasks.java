/* Stand-in for the remote-config library's Tasks helper (stubs/). */
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {
    private Tasks() {
    }

    /** call: runs the callable on the executor; the task completes with its result or its exception. */
    public static <T> Task<T> b(Executor executor, final Callable<T> callable) {
        final Task<T> task = new Task<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.setResult(callable.call());
                } catch (Exception e) {
                    task.setException(e);
                }
            }
        });
        return task;
    }

    /** A task that has already failed with the given exception. */
    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<>();
        task.setException(e);
        return task;
    }
}

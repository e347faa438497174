package com.drarania.unity.nativeutil.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread, on a shared pool.
 */
public class ExecutorUtils {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void runExecutorService(Runnable task) {
        executor.execute(task);
    }
}

package com.base.module.contactinterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work of the pickers off the main thread.
 */
public class ThreadManager {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void run(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}

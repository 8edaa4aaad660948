package com.nornetia.gameplus.api.impl.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's requests on a shared pool of worker threads.
 */
public class GLRequestExecutor {
    private static ExecutorService mThreadPool = Executors.newFixedThreadPool(10);

    public static void doAsync(Runnable r) {
        mThreadPool.execute(r);
    }
}

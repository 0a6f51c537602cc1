/*
 * Hands out one shared cached thread pool, created when the class loads, for background work; if
 * the field is null, getPool builds a new cached pool capped at 10 threads.
 */
package com.taltavik.agent.android.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPools {
    private static ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    private ThreadPools() {
    }

    public static ThreadPoolExecutor getPool() {
        if (pool == null) {
            pool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
            pool.setMaximumPoolSize(10);
        }
        return pool;
    }

}

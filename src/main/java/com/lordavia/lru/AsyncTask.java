/*
 * Subclass of the platform AsyncTask that adds only a named executor. Passing it to
 * executeOnExecutor runs tasks in parallel instead of on the default serial executor.
 */
package com.lordavia.lru;

import java.util.concurrent.Executor;

/**
 * The platform AsyncTask, with the executor that the image cache's loads run on: the shared
 * thread pool, so several frames are extracted side by side.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
    /**
     * THREAD_POOL_EXECUTOR is inherited from the platform class, so this is the same shared pool
     * under another name.
     */
    public static final Executor DEFAULT_EXECUTOR = THREAD_POOL_EXECUTOR;
}

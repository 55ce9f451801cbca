/*
 * Shared singleton around a cached thread pool; each submitted SilentTask runs on an idle pooled
 * thread or on a newly created one.
 */
package com.braroto.cmf.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行后台任务的线程池
 */
public class TaskEngine {

    private static final TaskEngine sInstance = new TaskEngine();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static TaskEngine getInstance() {
        return sInstance;
    }

    public void submit(SilentTask task) {
        mExecutor.execute(task);
    }
}

/*
 * Shares one fixed-size executor through a single instance built when the class loads. execute
 * queues a task, and remove drops it only while it is still waiting in the queue.
 */
package com.quaneza.yshz.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理：执行与移除后台任务
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private final ThreadPoolExecutor executor;

    private ThreadPoolManager() {
        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait rather
        // than add threads; e.g. 4 processors give 4*2+1 = 9 threads.
        int size = Runtime.getRuntime().availableProcessors() * 2 + 1;
        executor = new ThreadPoolExecutor(size, size, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void remove(Runnable runnable) {
        executor.remove(runnable);
    }
}

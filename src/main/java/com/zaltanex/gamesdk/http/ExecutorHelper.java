/*
 * Keeps one process-wide thread pool in the enum's single constant; callers such as the delivery
 * checks submit work through execute.
 */
package com.zaltanex.gamesdk.http;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ExecutorHelper {
    INSTANCE;

    public ThreadPoolExecutor executor;
    public BlockingQueue<Runnable> queue;

    ExecutorHelper() {
        queue = new LinkedBlockingQueue<Runnable>();//LinkedBlockingQueue有没有空间都可以直接存储
        //核心线程数3，最大5，超过3个的获得超过60s的销毁。
        executor = new ThreadPoolExecutor(3, 5, 60, TimeUnit.SECONDS, queue);
    }

    /**
     * Returns at once; when the core threads are busy, the task waits in the unbounded queue.
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }
}

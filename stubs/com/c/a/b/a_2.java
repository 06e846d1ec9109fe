// Stand-in for Universal Image Loader's DefaultConfigurationFactory (obfuscated com.c.a.b.a_2): makes
// the loader's thread pools.
package com.c.a.b;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class a_2 {
    /** createExecutor: daemon threads of the given priority; idle threads end after 30 s. */
    public static Executor a(int threads, final int priority, com.c.a.b.a.QueueType type) {
        BlockingQueue<Runnable> queue;
        if (type == com.c.a.b.a.QueueType.LIFO) {
            queue = new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(Runnable task) {
                    return offerFirst(task);
                }
            };
        } else {
            queue = new LinkedBlockingQueue<Runnable>();
        }
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "image-loader-" + count.incrementAndGet());
                thread.setDaemon(true);
                // Out-of-range priorities are clamped here; UIL hands them straight to
                // Thread.setPriority, which throws IllegalArgumentException.
                thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                return thread;
            }
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, queue, factory);
        // UIL's pool threads are not daemon and never time out while idle.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}

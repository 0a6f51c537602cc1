/*
 * Builds executor threads with readable names and fixed settings. Each thread joins the security
 * manager's thread group if one is installed, else the creating thread's group, and is named from
 * "NR_", the given name, a dash and a counter starting at 1, for example
 * "NR_UiBackgroundListener-1".
 */
package com.taltavik.agent.android.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ThreadFactory implementation that creates named, non-daemon threads of normal priority.
 */
public class NamedThreadFactory implements ThreadFactory {
    final ThreadGroup group;
    final AtomicInteger threadCounter = new AtomicInteger(1);
    final String namePrefix;

    public NamedThreadFactory(String name) {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "NR_" + name + "-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
        // A new thread inherits daemon status and priority from the thread that creates it, so
        // both are reset to keep every thread non-daemon at normal priority.
        if (t.isDaemon()) t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }
}

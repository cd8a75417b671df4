/*
 * Holds a per-thread routing name plus one default shared by all threads. setDataSource swaps the
 * thread's value and returns the old one so callers can restore it. getDataSource falls back to
 * the default whenever the thread's value is null, including after null is restored.
 */
package com.cn.lp.datasource.router;

/**
 * 数据源路由上下文, 保存当前线程使用的数据源名
 */
public class DataSourceRouterContext {

    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

    /**
     * Volatile, so a default set on one thread is seen by the others.
     */
    private static volatile String defaultDataSource;

    /**
     * 设置默认数据源名
     */
    public static void setDefaultDataSource(String name) {
        defaultDataSource = name;
    }

    /**
     * 获取当前线程的数据源名, 没有则返回默认数据源名
     */
    public static String getDataSource() {
        String name = CURRENT.get();
        return name != null ? name : defaultDataSource;
    }

    /**
     * 设置当前线程的数据源名, 返回之前的值 (null 表示没有)
     */
    public static String setDataSource(String name) {
        String previous = CURRENT.get();
        CURRENT.set(name);
        return previous;
    }
}

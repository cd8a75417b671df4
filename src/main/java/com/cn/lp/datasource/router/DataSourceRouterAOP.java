/*
 * Around each method annotated with @DataSourceRouter, puts the annotation's name into
 * DataSourceRouterContext for the current thread, runs the method, then restores the earlier name
 * even when it throws.
 */
package com.cn.lp.datasource.router;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * 数据源路由切面, 按 @DataSourceRouter 切换数据源
 */
@Aspect
public class DataSourceRouterAOP {

    @Around("@annotation(dataSourceRouter)")
    public Object route(ProceedingJoinPoint point, DataSourceRouter dataSourceRouter) throws Throwable {
        String previous = DataSourceRouterContext.setDataSource(dataSourceRouter.value());
        try {
            return point.proceed();
        } finally {
            // Restoring rather than clearing returns nested routed calls to the outer source;
            // previous may be null, which means the default applies again.
            DataSourceRouterContext.setDataSource(previous);
        }
    }
}

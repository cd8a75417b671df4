/*
 * Sends each connection request to the pool whose name equals the key currently held by
 * DataSourceRouterContext.
 */
package com.cn.lp.datasource.router;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * AbstractRoutingDataSource的核心就是通过 determineCurrentLookupKey() 方法获取的"key"来确定使用哪个 DataSource
 */
public class DynamicRouterDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        return DataSourceRouterContext.getDataSource();
    }
}

/*
 * Pairs one pool with the name used as its routing key and a flag telling the router configuration
 * to prefer it as default; all fields are set once in the constructor.
 */
package com.cn.lp.datasource.router;

import javax.sql.DataSource;

public class MultipleDataSource {
    private DataSource dataSource;
    private String name;
    private boolean defaultDataSource;

    public MultipleDataSource(String name, DataSource dataSource, boolean defaultDataSource) {
        this.name = name;
        this.dataSource = dataSource;
        this.defaultDataSource = defaultDataSource;
    }
    public DataSource getDataSource() {
        return dataSource;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return defaultDataSource;
    }
}

/*
 * Builds a master and a slave DataSource of the configured pool type, wraps each in a named
 * MultipleDataSource, and merges all wrappers into one primary routing DataSource keyed by name.
 * The master wrapper is flagged as default, so the router falls back to it, and its name is passed
 * to DataSourceRouterContext, whose current key DynamicRouterDataSource reads on each lookup. The
 * configuration is active when spring.datasource.router is missing or equals true.
 */
package com.cn.lp.datasource.router;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.util.Assert;

/**
 * 自动装配多数据源
 */
@Configuration
@ConditionalOnProperty(name = "spring.datasource.router", havingValue = "true", matchIfMissing = true)
public class DataSourceRouterAutoConfiguration {

    /**
     * No default is given, so spring.datasource.type must be set or the placeholder fails to
     * resolve; both pools use this class.
     */
    @Value("${spring.datasource.type}")
    private Class<? extends DataSource> dataSourceType;
    /**
     * These names become the keys of the routing map, so a context key must equal one of them to
     * reach that pool.
     */
    @Value("${spring.datasource.master.name:masterDataSource}")
    private String masterDataSourceName;
    @Value("${spring.datasource.slave.name:slaveDataSource}")
    private String slaveDataSourceName;

    /**
     * 数据源路由切面
     */
    @Bean
    public DataSourceRouterAOP DataSourceRouterAOP() {
        return new DataSourceRouterAOP();
    }

    /**
     * 创建主数据源
     */
    @Bean("masterDataSource")
    @Qualifier("masterDataSource")
    @ConfigurationProperties(prefix = "spring.datasource.master")
    public DataSource masterDataSource() {
        // The builder only sets the type; the url, credentials and pool settings under
        // spring.datasource.master are bound onto the returned object by @ConfigurationProperties.
        return DataSourceBuilder.create().type(dataSourceType).build();
    }

    /**
     * 创建主数据源
     */
    @Bean
    public MultipleDataSource masterMultipleDataSource(@Qualifier("masterDataSource") DataSource dataSource) {
        return new MultipleDataSource(masterDataSourceName, dataSource, true);
    }

    /**
     * 创建从数据源
     */
    @Bean("slaveDataSource")
    @Qualifier("slaveDataSource")
    @ConfigurationProperties(prefix = "spring.datasource.slave")
    public DataSource slaveDataSource() {
        return DataSourceBuilder.create().type(dataSourceType).build();
    }

    /**
     * 创建从数据源
     */
    @Bean
    public MultipleDataSource slaveMultipleDataSource(@Qualifier("slaveDataSource") DataSource dataSource) {
        // false, so the slave becomes default only if it comes first in the list and no wrapper is
        // flagged true.
        return new MultipleDataSource(slaveDataSourceName, dataSource, false);
    }

    /**
     * 创建路由数据源
     */
    @Primary
    @ConditionalOnClass(MultipleDataSource.class)
    @Bean(name = "routingDataSource")
    public AbstractRoutingDataSource routingDataSource(List<MultipleDataSource> multipleDataSources) {
        DynamicRouterDataSource proxy = new DynamicRouterDataSource();
        Map<Object, Object> targetDataSources = new HashMap<>(multipleDataSources.size());
        MultipleDataSource defaultDataSource = null;
        for (MultipleDataSource multipleDataSource:multipleDataSources) {
            targetDataSources.put(multipleDataSource.getName(), multipleDataSource.getDataSource());
            // The first wrapper is kept as a fallback and is replaced by any flagged wrapper, the
            // last flagged one winning; e.g. [slave(false), master(true)] ends with master.
            if (defaultDataSource == null || multipleDataSource.isDefault()) {
                defaultDataSource = multipleDataSource;
            }
        }
        // Null here only for an empty list; Assert then throws IllegalArgumentException.
        Assert.notNull(defaultDataSource, "DefaultTargetDataSource not be empty");
        proxy.setDefaultTargetDataSource(defaultDataSource.getDataSource());
        proxy.setTargetDataSources(targetDataSources);
        // Hands the chosen default's name to DataSourceRouterContext, the holder the router's
        // lookup key comes from.
        DataSourceRouterContext.setDefaultDataSource(defaultDataSource.getName());
        return proxy;
    }
}

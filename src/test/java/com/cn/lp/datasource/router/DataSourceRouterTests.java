/*
 * Boots the example application together with an extra report source and a Router bean, then
 * checks which H2 database each call reaches by asking it for its name. Router methods only run
 * the given supplier, so the routing aspect alone picks the source, and the nesting and exception
 * cases check that the former name comes back. Contexts started by run check property-driven
 * renaming, turning routing off and failed startup. defaultOf drives the routing data source
 * factory directly to check how the default is chosen.
 */
package com.cn.lp.datasource.router;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.List;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

import com.cn.lp.example.ExampleApplication;
import com.cn.lp.example.ExampleApplication.DatabaseNames;
import com.zaxxer.hikari.HikariDataSource;

/**
 * 通过示例应用测试数据源路由
 */
@SpringBootTest(classes = {ExampleApplication.class, DataSourceRouterTests.Routes.class})
class DataSourceRouterTests {

    /**
     * 应用声明的额外数据源, 及按名切换的入口
     */
    @Configuration
    static class Routes {
        @Bean
        MultipleDataSource reportMultipleDataSource() {
            // Registers an extra source under the key reportDataSource, which the report route
            // reaches.
            return new MultipleDataSource("reportDataSource", DataSourceBuilder.create().url("jdbc:h2:mem:report").build(), false);
        }

        @Bean
        Router router() {
            return new Router();
        }
    }

    // Routing applies because this bean is injected as a Spring proxy. The test expects "replica"
    // to land on the master unless the slave is renamed to it.
    static class Router {
        @DataSourceRouter("slaveDataSource")
        public <T> T slave(Supplier<T> work) {
            return work.get();
        }

        @DataSourceRouter("reportDataSource")
        public <T> T report(Supplier<T> work) {
            return work.get();
        }

        @DataSourceRouter("replica")
        public <T> T replica(Supplier<T> work) {
            return work.get();
        }
    }

    @Autowired
    ApplicationContext context;
    @Autowired
    DatabaseNames names;
    @Autowired
    Router router;

    // Starts an independent context with the given command-line arguments; callers close it with
    // try-with-resources.
    private static ConfigurableApplicationContext run(String... args) {
        return new SpringApplicationBuilder(ExampleApplication.class, Routes.class).run(args);
    }

    @Test
    void enableGivesBoundPoolsAndPrimaryRouterReachingMaster() {
        assertThat(context.getBean("masterDataSource", HikariDataSource.class).getJdbcUrl()).isEqualTo("jdbc:h2:mem:master");
        assertThat(context.getBean("slaveDataSource")).isInstanceOf(HikariDataSource.class);
        assertThat(context.getBean(DataSource.class)).isInstanceOf(DynamicRouterDataSource.class);
        assertThat(names.name()).isEqualTo("MASTER");
    }

    @Test
    void annotationSwitchesAndPutsBackTheFormerSource() {
        assertThat(names.slaveName()).isEqualTo("SLAVE");
        assertThat(names.name()).isEqualTo("MASTER");
        // The supplier throws inside the routed call; the aspect's finally must still restore the
        // former name, or the next check would see SLAVE.
        assertThatThrownBy(() -> router.slave(() -> {
            throw new IllegalStateException();
        })).isInstanceOf(IllegalStateException.class);
        assertThat(names.name()).isEqualTo("MASTER");
        // Trace: slave sets the slave name, report inside it sets the report name and yields
        // "REPORT", its finally restores the slave name, so names.name() gives "SLAVE" and the
        // result is "REPORTSLAVE".
        assertThat(router.slave(() -> router.report(names::name) + names.name())).isEqualTo("REPORTSLAVE");
    }

    @Test
    void declaredSourceJoinsAndUnknownNameReachesDefault() {
        assertThat(router.report(names::name)).isEqualTo("REPORT");
        // No source is named replica in this context, and the call is expected to fall back to the
        // master.
        assertThat(router.replica(names::name)).isEqualTo("MASTER");
    }

    @Test
    void namePropertiesRenameRoutingKeys() {
        try (ConfigurableApplicationContext renamed = run("--spring.datasource.master.name=primary", "--spring.datasource.slave.name=replica")) {
            DatabaseNames renamedNames = renamed.getBean(DatabaseNames.class);
            // After renaming, the slave answers to replica, while slaveDataSource names no source
            // and is expected to reach the master.
            assertThat(renamed.getBean(Router.class).replica(renamedNames::name)).isEqualTo("SLAVE");
            assertThat(renamedNames.slaveName()).isEqualTo("MASTER");
        }
    }

    @Test
    void routerOffMakesNoRouterBeans() {
        try (ConfigurableApplicationContext off = run("--spring.datasource.router=false")) {
            assertThat(off.getBeanNamesForType(DataSourceRouterAOP.class)).isEmpty();
            // With routing off, only the MultipleDataSource declared in Routes is expected, and
            // the sole DataSource bean is the one named dataSource.
            assertThat(off.getBeanNamesForType(MultipleDataSource.class)).containsExactly("reportMultipleDataSource");
            assertThat(off.getBeanNamesForType(DataSource.class)).containsExactly("dataSource");
        }
    }

    @Test
    void missingTypeStopsStartup() {
        // A config name that matches no files drops the configured properties, so startup must
        // fail with a root cause naming spring.datasource.type.
        assertThatThrownBy(() -> run("--spring.config.name=none")).rootCause().hasMessageContaining("spring.datasource.type");
    }

    @Test
    void routingDataSourceChoosesTheDefault() {
        DataSource a = new SimpleDriverDataSource(), b = new SimpleDriverDataSource(), c = new SimpleDriverDataSource();
        // With no source flagged, the first (a) is the default. With only b flagged, b wins. With
        // a and c both flagged, the later one, c, is expected. An empty list must throw
        // IllegalArgumentException.
        assertThat(defaultOf(new MultipleDataSource("a", a, false), new MultipleDataSource("b", b, false))).isSameAs(a);
        assertThat(defaultOf(new MultipleDataSource("a", a, false), new MultipleDataSource("b", b, true),
                new MultipleDataSource("c", c, false))).isSameAs(b);
        assertThat(defaultOf(new MultipleDataSource("a", a, true), new MultipleDataSource("b", b, false),
                new MultipleDataSource("c", c, true))).isSameAs(c);
        assertThatThrownBy(DataSourceRouterTests::defaultOf).isInstanceOf(IllegalArgumentException.class);
    }

    private static DataSource defaultOf(MultipleDataSource... sources) {
        AbstractRoutingDataSource router = new DataSourceRouterAutoConfiguration().routingDataSource(List.of(sources));
        // In AbstractRoutingDataSource, afterPropertiesSet resolves the targets and the default;
        // before it, getResolvedDefaultDataSource returns null.
        router.afterPropertiesSet();
        return router.getResolvedDefaultDataSource();
    }
}

/*
 * Prints the name each database reports. DatabaseNames queries through the context's JdbcTemplate,
 * whose DataSource the tests expect to be the routing one, so a plain call reaches whatever source
 * is current. slaveName routes to the slave source through its annotation. The tests expect the
 * names in upper case, such as MASTER and SLAVE.
 */
package com.cn.lp.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.cn.lp.datasource.router.DataSourceRouter;
import com.cn.lp.datasource.router.EnableDataSourceRouter;

/**
 * 示例: 分别向主库和从库询问库名
 */
@SpringBootApplication
@EnableDataSourceRouter
public class ExampleApplication {

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            DatabaseNames names = context.getBean(DatabaseNames.class);
            System.out.println("master: " + names.name());
            System.out.println("slave: " + names.slaveName());
        }
    }

    /**
     * 向当前数据源询问库名
     */
    @Component
    public static class DatabaseNames {
        private final JdbcTemplate jdbcTemplate;

        public DatabaseNames(JdbcTemplate jdbcTemplate) {
            this.jdbcTemplate = jdbcTemplate;
        }

        public String name() {
            return jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
        }

        @DataSourceRouter("slaveDataSource")
        public String slaveName() {
            // Called directly on this object, name() is not routed on its own; it runs inside the
            // slave routing that the aspect sets around slaveName.
            return name();
        }
    }
}

/*
 * Checks what happens when multiple mode is switched off. The application's single DataSource must
 * come from spring.datasource. The xplat.first and xplat.second settings must still be bound into
 * separate DataSourceProperties beans.
 */
package com.calnelor.tenantdata.mybatis.properties;

import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * Each name points at its own in-memory H2 URL, so every assertion can tell the sources apart.
 */
@SpringBootTest(properties = {
        "xplat.multiple.enabled=false",
        "spring.datasource.url=jdbc:h2:mem:default",
        "xplat.first.datasource.url=jdbc:h2:mem:one",
        "xplat.second.datasource.url=jdbc:h2:mem:two"})
class DataSourcePropertiesTest {

    @Autowired
    ApplicationContext context;

    @Test
    void bootsOwnDataSourceFormsFromSpringDatasourceAndTheOthersAreBound() {
        assertEquals("jdbc:h2:mem:default", ((HikariDataSource) context.getBean(DataSource.class)).getJdbcUrl());
        assertEquals("jdbc:h2:mem:one", context.getBean("firstDataSourceProperties", DataSourceProperties.class).getUrl());
        assertEquals("jdbc:h2:mem:two", context.getBean("secondDataSourceProperties", DataSourceProperties.class).getUrl());
        // With multiple mode disabled, no SqlSessionTemplate is registered for the first key.
        assertFalse(context.containsBean("firstSqlSessionTemplate"));
    }
}

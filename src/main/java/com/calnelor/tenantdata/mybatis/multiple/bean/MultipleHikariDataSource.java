/*
 * Builds a Hikari connection pool from one configured entry by copying its resolved driver class,
 * JDBC URL, username and password into the pool settings.
 */
package com.calnelor.tenantdata.mybatis.multiple.bean;

import com.zaxxer.hikari.HikariDataSource;

public class MultipleHikariDataSource extends HikariDataSource {

    public MultipleHikariDataSource(MultipleDataSource dataSource) {
        setDriverClassName(dataSource.determineDriverClassName());
        setJdbcUrl(dataSource.determineUrl());
        setUsername(dataSource.determineUsername());
        setPassword(dataSource.determinePassword());
    }
}

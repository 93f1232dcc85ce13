/*
 * Extends Spring Boot's DataSourceProperties with per-entry MyBatis settings, a Hikari data source
 * and a primary flag, which the auto-configuration reads to build and register this entry's beans.
 */
package com.calnelor.tenantdata.mybatis.multiple.bean;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;

public class MultipleDataSource extends DataSourceProperties {

    MultipleMybatis mybatis = new MultipleMybatis();

    /**
     * Stays null until the auto-configuration builds one from this entry and stores it here for
     * reuse.
     */
    MultipleHikariDataSource hikari;

    boolean primary = false;

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public MultipleHikariDataSource getHikari() {
        return hikari;
    }

    public void setHikari(MultipleHikariDataSource hikari) {
        this.hikari = hikari;
    }

    public MultipleMybatis getMybatis() {
        return mybatis;
    }

    public void setMybatis(MultipleMybatis mybatis) {
        this.mybatis = mybatis;
    }
}

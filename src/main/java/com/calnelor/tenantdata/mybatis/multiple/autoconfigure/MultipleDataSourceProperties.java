/*
 * Binds the settings under xplat.multiple into a map that holds one MultipleDataSource for each
 * named key.
 */
package com.calnelor.tenantdata.mybatis.multiple.autoconfigure;

import com.calnelor.tenantdata.mybatis.multiple.bean.MultipleDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "xplat.multiple")
public class MultipleDataSourceProperties {

    /**
     * LinkedHashMap keeps the keys in the order they were bound, and ExampleApplication iterates
     * them in that order. A setter call replaces the whole map.
     */
    Map<String, MultipleDataSource> datasource = new LinkedHashMap<>();

    public Map<String, MultipleDataSource> getDatasource() {
        return datasource;
    }

    public void setDatasource(Map<String, MultipleDataSource> datasource) {
        this.datasource = datasource;
    }
}

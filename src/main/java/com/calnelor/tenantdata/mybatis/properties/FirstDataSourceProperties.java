/*
 * Binds xplat.first.datasource.* to a separate bean named firstDataSourceProperties; not primary,
 * so it must be injected by name or qualifier.
 */
package com.calnelor.tenantdata.mybatis.properties;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "xplat.first.datasource")
@Component("firstDataSourceProperties")
public class FirstDataSourceProperties extends DataSourceProperties {
}

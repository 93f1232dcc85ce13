/*
 * Binds spring.datasource.* to a bean named dataSourceProperties, marked primary so by-type
 * lookups of DataSourceProperties pick it over the first and second variants.
 */
package com.calnelor.tenantdata.mybatis.properties;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "spring.datasource")
@Primary
@Component("dataSourceProperties")
public class DefaultDataSourceProperties extends DataSourceProperties {
}

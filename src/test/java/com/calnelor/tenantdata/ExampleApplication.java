/*
 * Starts the application, then for each configured key fetches that key's SqlSessionTemplate, runs
 * TenantDao.findAll through it and prints the tenants found. The entry whose DataSource is the
 * context's by-type DataSource bean is tagged as primary.
 */
package com.calnelor.tenantdata;

import com.calnelor.tenantdata.mybatis.multiple.autoconfigure.MultipleDataSourceProperties;

import javax.sql.DataSource;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例应用: 启动本库, 打印每个数据源读到的租户
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        DataSource primary = context.getBean(DataSource.class);
        for (String key : context.getBean(MultipleDataSourceProperties.class).getDatasource().keySet()) {
            SqlSessionTemplate template = context.getBean(key + "SqlSessionTemplate", SqlSessionTemplate.class);
            // This is a reference comparison. A by-type lookup resolves to the primary candidate
            // when several exist, so identity shows which keyed pool that is.
            boolean isPrimary = context.getBean(key + "DataSource") == primary;
            System.out.println(key + (isPrimary ? " (primary)" : "") + ": " + template.getMapper(TenantDao.class).findAll());
        }
    }
}

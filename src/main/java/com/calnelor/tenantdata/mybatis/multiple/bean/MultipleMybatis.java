/*
 * Reuses the MyBatis Spring Boot property set unchanged as a per-entry MyBatis settings type.
 */
package com.calnelor.tenantdata.mybatis.multiple.bean;

import org.mybatis.spring.boot.autoconfigure.MybatisProperties;

public class MultipleMybatis extends MybatisProperties {
}

package com.calnelor.tenantdata.base;

/**
 * dao 可以扩展自定义配置的接口
 */
public interface BaseDaoExt {
}

package com.calnelor.tenantdata.base;

/**
 * 基础实体
 */
public class BaseEntity {
}

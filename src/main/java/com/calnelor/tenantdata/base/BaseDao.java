package com.calnelor.tenantdata.base;

/**
 * 基础dao
 * @param <T> 操作的数据库实体
 */
public interface BaseDao<T extends BaseEntity> {
}

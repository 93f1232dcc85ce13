/*
 * Mapper interface with a single query that returns every tenant row.
 */
package com.calnelor.tenantdata;

import com.calnelor.tenantdata.base.BaseDao;

import java.util.List;

/**
 * 租户dao
 */
public interface TenantDao extends BaseDao<Tenant> {

    List<Tenant> findAll();
}

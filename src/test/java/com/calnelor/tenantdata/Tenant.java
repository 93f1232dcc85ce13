/*
 * Test entity that holds one tenant name. toString returns just the name, so a list prints as
 * [alpha, beta].
 */
package com.calnelor.tenantdata;

import com.calnelor.tenantdata.base.BaseEntity;

/**
 * 租户
 */
public class Tenant extends BaseEntity {

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

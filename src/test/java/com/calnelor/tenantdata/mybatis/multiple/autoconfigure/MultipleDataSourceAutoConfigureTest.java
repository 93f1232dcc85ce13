/*
 * Boots the full context and checks that each configured key gets its own beans, named as the key
 * plus a suffix. These are a DataSource, a SqlSessionTemplate, a SqlSessionFactory and a
 * transaction manager. Each nested class adds one property, so it runs in a separate context. One
 * nested class marks the second entry primary, and the other adds a third entry with only a URL.
 * The helpers tenants and assertPrimary look beans up by those composed names.
 */
package com.calnelor.tenantdata.mybatis.multiple.autoconfigure;

import com.calnelor.tenantdata.TenantDao;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.test.context.TestPropertySource;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

@SpringBootTest
class MultipleDataSourceAutoConfigureTest {

    @Autowired
    ApplicationContext context;

    @Test
    void eachDataSourceReadsItsOwnDatabaseAndTheFirstIsPrimary() {
        // Each template must query its own database: first yields two rows and second yields one.
        assertEquals("[alpha, beta]", tenants(context, "first"));
        assertEquals("[gamma]", tenants(context, "second"));
        assertPrimary(context, "first");
    }

    @Test
    void eachTransactionManagerGovernsItsOwnDataSource() {
        // A plain JdbcTemplate on the second pool joins the transaction only if the second manager
        // binds that same DataSource.
        JdbcTemplate jdbcTemplate = new JdbcTemplate(context.getBean("secondDataSource", DataSource.class));
        new TransactionTemplate(context.getBean("secondDataSourceTransactionManager", DataSourceTransactionManager.class))
                .executeWithoutResult(status -> {
                    jdbcTemplate.update("insert into tenant(name) values ('delta')");
                    // Marking the transaction rollback-only undoes the delta insert when the
                    // callback returns.
                    status.setRollbackOnly();
                });
        // The result is still just gamma, which shows the second manager controlled the connection
        // used for the insert.
        assertEquals("[gamma]", tenants(context, "second"));
    }

    @Nested
    @TestPropertySource(properties = "xplat.multiple.datasource.second.primary=true")
    class SecondMarkedPrimary {

        @Autowired
        ApplicationContext context;

        @Test
        void theMarkedEntryIsPrimary() {
            assertPrimary(context, "second");
        }
    }

    @Nested
    @TestPropertySource(properties = "xplat.multiple.datasource.third.url=jdbc:h2:mem:third")
    class EntryWithoutMybatis {

        @Autowired
        ApplicationContext context;

        @Test
        void getsASessionFactoryOnItsOwnDataSource() {
            SqlSessionFactory factory = context.getBean("thirdSqlSessionFactory", SqlSessionFactory.class);
            assertSame(context.getBean("thirdDataSource"), factory.getConfiguration().getEnvironment().getDataSource());
        }
    }

    /**
     * Returns the list's toString, which joins the tenant names, for example "[gamma]".
     */
    static String tenants(ApplicationContext context, String key) {
        return context.getBean(key + "SqlSessionTemplate", SqlSessionTemplate.class).getMapper(TenantDao.class).findAll().toString();
    }

    /**
     * Unqualified lookups by type must return the beans of this key. Two checks are made: the
     * DataSource and the SqlSessionTemplate.
     */
    static void assertPrimary(ApplicationContext context, String key) {
        assertSame(context.getBean(key + "DataSource"), context.getBean(DataSource.class));
        assertSame(context.getBean(key + "SqlSessionTemplate"), context.getBean(SqlSessionTemplate.class));
    }
}

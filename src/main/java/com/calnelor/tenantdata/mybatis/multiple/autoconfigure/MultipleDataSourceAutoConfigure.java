/*
 * When the property xplat.multiple.enabled is "true", the constructor turns each named entry of
 * MultipleDataSourceProperties into four singleton beans: a DataSource, a SqlSessionFactory on it,
 * a DataSourceTransactionManager on it and a SqlSessionTemplate on the factory. Before any
 * registration it makes sure some entry is primary, since registerBean reads that flag. The data
 * source is kept on the entry itself, so every later step shares that one object. The dataSource()
 * bean then returns whichever registered DataSource the context picks by type.
 */
package com.calnelor.tenantdata.mybatis.multiple.autoconfigure;

import com.calnelor.tenantdata.mybatis.multiple.bean.MultipleDataSource;
import com.calnelor.tenantdata.mybatis.multiple.bean.MultipleHikariDataSource;
import com.calnelor.tenantdata.mybatis.multiple.bean.MultipleMybatis;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Ordered before DataSourceAutoConfiguration so the beans registered here exist before Spring
 * Boot's default data source setup is evaluated.
 */
@Configuration
@AutoConfigureBefore({DataSourceAutoConfiguration.class})
@AutoConfigureAfter({MultipleDataSourceProperties.class})
@ConditionalOnProperty(name = "xplat.multiple.enabled", havingValue = "true")
@EnableConfigurationProperties({MultipleDataSourceProperties.class})
public class MultipleDataSourceAutoConfigure {

    private static final Logger LOGGER = LoggerFactory.getLogger(MultipleDataSourceAutoConfigure.class);

    ConfigurableApplicationContext applicationContext;

    MultipleDataSourceProperties properties;

    // All bean registration happens here, in the constructor, directly on the bean factory rather
    // than through @Bean methods.
    public MultipleDataSourceAutoConfigure(ApplicationContext applicationContext, MultipleDataSourceProperties properties) {
        this.properties = properties;
        this.applicationContext = (ConfigurableApplicationContext) applicationContext;

        // Runs first because registerDataSource reads each entry's primary flag; with an empty
        // datasource map, setDefaultPrimary throws NoSuchElementException from get().
        if(!hasPrimary()) {
            setDefaultPrimary();
        }

        properties.getDatasource().entrySet().forEach(es -> {
            registerDataSource(this.applicationContext.getBeanFactory(), es);
        });
    }

    // With several DataSource beans registered, the lookup by type resolves to the primary one; if
    // two entries are marked primary it cannot choose and Spring throws.
    @Bean
    @ConditionalOnMissingBean(DataSource.class)
    public DataSource dataSource() {
        LOGGER.info("Init HikariDataSourceFirst");
        return applicationContext.getBean(DataSource.class);
    }

    private boolean hasPrimary() {
        return properties.getDatasource().entrySet().stream().anyMatch(e -> e.getValue().isPrimary());
    }

    private void setDefaultPrimary() {
        // Marks whichever entry the map's iteration yields first; which one that is depends on the
        // map implementation.
        properties.getDatasource().entrySet().stream().findFirst().get().getValue().setPrimary(true);
    }

    private void registerDataSource(final ConfigurableListableBeanFactory configurableListableBeanFactory, Map.Entry<String, MultipleDataSource> es) {
        // Hikari
        final boolean primary = es.getValue().isPrimary();
        // Stores the Hikari object on the entry, so getHikari() at the later steps returns this
        // same registered DataSource.
        DataSource dataSource = createDataSource(es.getValue());
        registerBean(es.getKey(), DataSource.class, dataSource, primary);

        // SqlSessionFactory
        SqlSessionFactory sqlSessionFactory = null;
        try {
            sqlSessionFactory = createSqlSessionFactory(es.getValue().getHikari(), es.getValue().getMybatis());
            registerBean(es.getKey(), SqlSessionFactory.class, sqlSessionFactory, primary);
        } catch (Exception e) {
            // The key is joined to the text without a space, e.g. key "order" gives "Init
            // orderSqlSessionFactory failed".
            throw new IllegalStateException("Init " + es.getKey() + "SqlSessionFactory failed", e);
        }

        // DataSourceTransactionManager
        DataSourceTransactionManager dataSourceTransactionManager = createDataSourceTransactionManager(es.getValue().getHikari());
        registerBean(es.getKey(), DataSourceTransactionManager.class, dataSourceTransactionManager, primary);

        // SqlSessionTemplate
        SqlSessionTemplate sqlSessionTemplate = createSqlSessionTemplate(sqlSessionFactory);
        // The template wraps the factory registered above, so both beans share the same data
        // source.
        registerBean(es.getKey(), SqlSessionTemplate.class, sqlSessionTemplate, primary);
    }

    private <T> void registerBean(String key, Class<T> aClass, T bean, boolean primary) {
        // Name is key plus simple type name, e.g. key "order" yields orderDataSource,
        // orderSqlSessionFactory, orderDataSourceTransactionManager and orderSqlSessionTemplate.
        final String beanName = key + aClass.getSimpleName();
        LOGGER.info("Init " + beanName);
        BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) applicationContext.getBeanFactory();
        // The supplier hands back the already built instance, so the container never constructs
        // the bean itself.
        BeanDefinition beanDefinition = BeanDefinitionBuilder
                .genericBeanDefinition(aClass, () -> bean)
                .getBeanDefinition();
        // Only primary entries get the flag, so by-type injection of DataSource,
        // SqlSessionFactory, DataSourceTransactionManager or SqlSessionTemplate resolves to the
        // primary entry's beans.
        if(primary)
            beanDefinition.setPrimary(true);
        beanDefinitionRegistry.registerBeanDefinition(beanName, beanDefinition);
    }

    private DataSource createDataSource(MultipleDataSource dataSourceProperties) {
        // A Hikari object already set on the entry is reused; otherwise one is built from the
        // entry's own settings.
        if (dataSourceProperties.getHikari() == null) {
            dataSourceProperties.setHikari(new MultipleHikariDataSource(dataSourceProperties));
        }
        return dataSourceProperties.getHikari();
    }

    private SqlSessionFactory createSqlSessionFactory(DataSource dataSource, MultipleMybatis properties) throws Exception {
        SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
        factory.setDataSource(dataSource);

        // configLocation needs non-whitespace text, while the package settings below only need a
        // non-empty string.
        if (StringUtils.hasText(properties.getConfigLocation())) {
            factory.setConfigLocation(this.getResource(properties.getConfigLocation()));
        }
        if (properties.getConfigurationProperties() != null) {
            factory.setConfigurationProperties(properties.getConfigurationProperties());
        }
        if (StringUtils.hasLength(properties.getTypeAliasesPackage())) {
            factory.setTypeAliasesPackage(properties.getTypeAliasesPackage());
        }
        if (properties.getTypeAliasesSuperType() != null) {
            factory.setTypeAliasesSuperType(properties.getTypeAliasesSuperType());
        }
        if (StringUtils.hasLength(properties.getTypeHandlersPackage())) {
            factory.setTypeHandlersPackage(properties.getTypeHandlersPackage());
        }
        if (!ObjectUtils.isEmpty(properties.resolveMapperLocations())) {
            factory.setMapperLocations(properties.resolveMapperLocations());
        }
        // getObject builds the factory from the options set above; options left unset keep the
        // factory bean's defaults.
        return factory.getObject();
    }

    // Resolves one location, honouring prefixes such as classpath:, without expanding wildcards.
    private Resource getResource(String location) {
        return new PathMatchingResourcePatternResolver().getResource(location);
    }

    private DataSourceTransactionManager createDataSourceTransactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    private SqlSessionTemplate createSqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
        return new SqlSessionTemplate(sqlSessionFactory);
    }
}

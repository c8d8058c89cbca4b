/*
 * Applies only when a bean annotated with EnjoyScan exists and EnjoyScannerRegistrar is on the
 * classpath. The recordDb bean sets up and starts every injected ActiveRecordPlugin, then exposes
 * a Db instance.
 */
package com.nornezo.boot.enjoy;

import com.nornezo.boot.enjoy.annotation.EnjoyScan;
import com.nornezo.boot.enjoy.directive.FieldDirective;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.template.source.ClassPathSourceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(EnjoyScannerRegistrar.class)
@ConditionalOnBean(annotation = EnjoyScan.class)
@EnableConfigurationProperties(EnjoyProperties.class)
public class EnjoyAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EnjoyAutoConfiguration.class);

    @Autowired
    private EnjoyProperties properties;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private EnjoyActiveRecords enjoyActiveRecords;

    /**
     * Jfinal 基础设定：配置并启动每个 ActiveRecordPlugin
     */
    @Bean(name = "recordDb")
    public Db recordDb() {
        // A null arps map makes this call throw a NullPointerException, and an empty map starts
        // nothing.
        enjoyActiveRecords.getArps().forEach((k, arp) -> {
            // The classpath source factory and the field directive are set on each engine before
            // start(), so they are in place when the plugin starts.
            arp.getEngine().setSourceFactory(new ClassPathSourceFactory());
            arp.getEngine().addDirective("field", FieldDirective.class);
            arp.start();
            log.info("Jfinal - DbName:" + k + " - start success");

        });
        // The returned Db is a bean handle; Db's static methods use the plugins started above.
        return new Db();
    }

}

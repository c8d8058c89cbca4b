/*
 * Spring registrar triggered by @EnjoyScan: reads the packages from the annotation, starts
 * EnjoyMapperPlugin on them, then registers one bean definition for each generated class in
 * EnjoyMapperFactory's map.
 */
package com.nornezo.boot.enjoy;

import com.nornezo.boot.enjoy.annotation.EnjoyScan;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.ClassUtils;

public class EnjoyScannerRegistrar implements ImportBeanDefinitionRegistrar {

    /**
     * 扫描 @EnjoyScan 的包,生成的 Mapper 以 getInstance() 注册为单例 Bean
     */
    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        String[] basePackages = (String[]) metadata.getAnnotationAttributes(EnjoyScan.class.getName()).get("value");
        // An empty value falls back to the annotated class's package, e.g.
        // com.nornezo.boot.enjoy.example for ExampleApplication.
        if (basePackages.length == 0) {
            basePackages = new String[]{ClassUtils.getPackageName(metadata.getClassName())};
        }
        new EnjoyMapperPlugin(basePackages).start();
        // The bean is built by calling the static getInstance factory, so Spring gets the
        // generated singleton.
        EnjoyMapperFactory.getEnjoyQueryMap().forEach((name, implClass) -> registry.registerBeanDefinition(name,
                BeanDefinitionBuilder.rootBeanDefinition(implClass, "getInstance").getBeanDefinition()));
    }
}

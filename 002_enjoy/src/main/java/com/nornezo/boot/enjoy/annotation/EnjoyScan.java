/*
 * Marks a Spring configuration class whose import of EnjoyScannerRegistrar registers the generated
 * mappers as beans when the context starts.
 */
package com.nornezo.boot.enjoy.annotation;

import com.nornezo.boot.enjoy.EnjoyScannerRegistrar;
import org.springframework.context.annotation.Import;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(EnjoyScannerRegistrar.class)
public @interface EnjoyScan {

    /**
     * Mapper 所在的包,为空时取注解类所在的包
     */
    String[] value() default {};
}

/*
 * Container for repeated @Sql, which getAnnotationsByType unwraps so both forms are read the same
 * way.
 */
package com.nornezo.boot.enjoy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.ANNOTATION_TYPE})
public @interface Sqls {
    Sql[] value() default {};
}

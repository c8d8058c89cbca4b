/*
 * Marks a mapper interface with the table used by the Table operations and its default data
 * source, blank meaning main.
 */
package com.nornezo.boot.enjoy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnjoyTable {

    /**
     *表名
     */
    String name() default "";
    /**
     * 数据源名称
     */
    String configName() default "";

}

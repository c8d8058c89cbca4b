/*
 * Holds SQL template text. Repeated @Sql values on one method are joined in declaration order
 * before rendering.
 */
package com.nornezo.boot.enjoy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(Sqls.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.ANNOTATION_TYPE})
public @interface Sql {
    String value() default "";
}

/*
 * Marks methods or types; runtime retention lets code read it by reflection, and required defaults
 * to true.
 */
package com.melnevan.edu.pay.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RootAllowed {
    boolean required() default true;
}

package com.newland.mtypex.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandField {
    Class<?> codec() default Void.class;
    String description() default "";
    int fixedLen() default 0;
    int index() default 0;
    int maxLen() default 0;
}

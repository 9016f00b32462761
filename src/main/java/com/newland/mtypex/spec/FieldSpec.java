package com.newland.mtypex.spec;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FieldSpec {
    Class<?> codec() default Void.class;
    String description() default "";
    int index() default 0;
    int maxLength() default 0;
    int minLength() default 0;
}

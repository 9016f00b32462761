package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FieldInfo {
    Alignment align() default Alignment.LEFT;
    Class<?> codec() default Void.class;
    int index() default 0;
    int maxLength() default 0;
    int minLength() default 0;
    String name() default "";
    int padding() default 0;
}

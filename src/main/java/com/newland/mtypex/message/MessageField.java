package com.newland.mtypex.message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MessageField {
    Class<?> codec() default Void.class;
    String description() default "";
    int fixedLength() default 0;
    int index() default 0;
    int maxLength() default 0;
    String name() default "";
}

package com.newland.mtypex.command;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
    int fixedLength() default 0;
    int index() default 0;
    int maxLength() default 0;
    String name() default "";
    Class<?> serializer() default Void.class;
}

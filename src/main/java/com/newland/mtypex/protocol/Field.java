package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
    Alignment alignment() default Alignment.LEFT;
    int index() default 0;
    int maxLength() default 0;
    int minLength() default 0;
    String name() default "";
    int padding() default 0;
    Class<?> serializer() default Void.class;
}

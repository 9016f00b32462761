package com.newland.mtypex.packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FieldDef {
    Class<?> codec() default Void.class;
    int index() default 0;
    int maxLength() default 0;
    int minLength() default 0;
    String name() default "";
}

package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MtypeEntityTag {
    Class<?> codec() default Void.class;
    int fixedLength() default 0;
    int length() default 0;
    String name() default "";
    int order() default 0;
}

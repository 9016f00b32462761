package com.newland.mtypex.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandEntity {
    byte[] code() default {};
    Class<?> responseClass() default Void.class;
}

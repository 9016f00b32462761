package com.newland.mtypex.c;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface d {
    byte[] a() default {};
    Class<?> b() default Void.class;
}

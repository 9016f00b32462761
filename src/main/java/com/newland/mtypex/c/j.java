package com.newland.mtypex.c;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface j {
    String a() default "";
    int b() default 0;
    int d() default 0;
    int e() default 0;
    Class<?> h() default Void.class;
}

package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandEntry {
    byte[] code() default {};
    Class<?> intermediate() default Void.class;
    Class<?> response() default Void.class;
}

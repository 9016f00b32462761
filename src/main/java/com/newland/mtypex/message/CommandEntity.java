package com.newland.mtypex.message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandEntity {
    byte[] code() default {};
    byte[] commandCode() default {};
    Class<?> responseClass() default Void.class;
}

package com.newland.mtypex.message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Command {
    byte[] code() default {};
    Class<?> responseClass() default Void.class;
}

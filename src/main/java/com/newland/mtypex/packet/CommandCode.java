package com.newland.mtypex.packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandCode {
    byte[] code() default {};
    Class<?> response() default Void.class;
}

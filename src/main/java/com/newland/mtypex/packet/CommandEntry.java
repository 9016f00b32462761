package com.newland.mtypex.packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandEntry {
    byte[] code() default {};
    Class<?> responseClass() default Void.class;
}

package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandDefinition {
    byte[] code() default {};
    Class<?> commandKeyValResponse() default Void.class;
    Class<?> commandResponse() default Void.class;
    Class<?> response() default Void.class;
    Class<?> responseClass() default Void.class;
    byte[] value() default {};
}

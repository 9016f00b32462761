package com.newland.mtypex.command;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SubCommand {
    Class<?> resp() default Void.class;
    byte[] value() default {};
}

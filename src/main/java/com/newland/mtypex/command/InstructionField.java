package com.newland.mtypex.command;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InstructionField {
    Class<?> converter() default Void.class;
    String description() default "";
    int fixLen() default 0;
    int index() default 0;
    int maxLen() default 0;
    int minLen() default 0;
    String name() default "";
    Class<?> serializer() default Void.class;
}

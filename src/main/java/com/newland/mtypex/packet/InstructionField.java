package com.newland.mtypex.packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InstructionField {
    String description() default "";
    int index() default 0;
    int maxLen() default 0;
    int minLen() default 0;
    Class<?> serializer() default Void.class;
}

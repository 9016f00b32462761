package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InstructionField {
    Align align() default Align.LEFT;
    Alignment alignment() default Alignment.LEFT;
    Class<?> codec() default Void.class;
    String description() default "";
    int fixLen() default 0;
    int fixedLength() default 0;
    int index() default 0;
    int maxLen() default 0;
    int maxLength() default 0;
    int minLen() default 0;
    String name() default "";
    Class<?> serializer() default Void.class;
}

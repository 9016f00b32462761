package com.newland.mtypex.instruction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InstructionSpec {
    byte[] code() default {};
    byte[] command() default {};
    Class<?> response() default Void.class;
    Class<?> responseClass() default Void.class;
}

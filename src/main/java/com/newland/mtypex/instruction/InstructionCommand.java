package com.newland.mtypex.instruction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InstructionCommand {
    byte[] code() default {};
    byte[] command() default {};
    Class<?> responseClass() default Void.class;
}

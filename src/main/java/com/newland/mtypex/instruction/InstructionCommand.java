/*
 * Runtime retention lets the engine read it from each command class.
 */
package com.newland.mtypex.instruction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The 2-byte code and response class of a command, under the names this dialect uses; read by
 * {@link com.newland.mtypex.PacketCodec}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InstructionCommand {
    byte[] code() default {};
    /**
     * Sits beside code with the same empty default; a command may set either.
     */
    byte[] command() default {};
    Class<?> responseClass() default Void.class;
}

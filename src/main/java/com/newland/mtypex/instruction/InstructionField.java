/*
 * Runtime retention keeps it readable by reflection on fields.
 */
package com.newland.mtypex.instruction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field of a command or response, with its order and length and codec, under the
 * names this dialect uses; read by {@link com.newland.mtypex.PacketCodec}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InstructionField {
    /**
     * Typed PadDirection, not protocol.Alignment; LEFT by default, so padding goes before the
     * data.
     */
    com.newland.mtypex.instruction.PadDirection alignment() default com.newland.mtypex.instruction.PadDirection.LEFT;
    /**
     * Void.class marks an unset member, since annotation members cannot be null.
     */
    Class<?> codec() default Void.class;
    String description() default "";
    int fixedLength() default 0;
    int index() default 0;
    /**
     * maxLen and maxLength, like minLen and minLength, are paired spellings with equal defaults.
     */
    int maxLen() default 0;
    int maxLength() default 0;
    int minLen() default 0;
    int minLength() default 0;
    String name() default "";
    int padding() default 0;
    Class<?> serializer() default Void.class;
}

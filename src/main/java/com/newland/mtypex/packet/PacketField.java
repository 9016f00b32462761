/*
 * Runtime retention keeps it visible to reflection on fields.
 */
package com.newland.mtypex.packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field of a command or response, with its order and length and codec, under the
 * names this dialect uses; read by {@link com.newland.mtypex.PacketCodec}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PacketField {
    int index() default 0;
    int maxLen() default 0;
    /**
     * maxLen and maxLength, like minLen and minLength, are paired spellings sharing a default of
     * 0.
     */
    int maxLength() default 0;
    int minLen() default 0;
    int minLength() default 0;
    String name() default "";
    /**
     * Void.class marks no serializer given.
     */
    Class<?> serializer() default Void.class;
}

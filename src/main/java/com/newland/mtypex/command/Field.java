/*
 * Runtime retention lets the engine find it on fields by reflection.
 */
package com.newland.mtypex.command;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field of a command or response, with its order and length and codec, under the
 * names this dialect uses; read by {@link com.newland.mtypex.PacketCodec}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
    /**
     * Defaults to LEFT, which per Alignment pads before the data.
     */
    com.newland.mtypex.protocol.Alignment alignment() default com.newland.mtypex.protocol.Alignment.LEFT;
    int fixedLength() default 0;
    int index() default 0;
    int maxLength() default 0;
    int minLength() default 0;
    String name() default "";
    int padding() default 0;
    /**
     * Void.class marks no serializer given, as annotation members cannot be null.
     */
    Class<?> serializer() default Void.class;
}

/*
 * Runtime retention lets the engine read it from fields by reflection.
 */
package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field of a command or response, with its order and length and codec, under the
 * names this dialect uses; read by {@link com.newland.mtypex.PacketCodec}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldInfo {
    /**
     * LEFT by default, which per Alignment pads before the data.
     */
    com.newland.mtypex.protocol.Alignment align() default com.newland.mtypex.protocol.Alignment.LEFT;
    /**
     * Void.class marks no codec given; the numeric members default to 0.
     */
    Class<?> codec() default Void.class;
    int index() default 0;
    int maxLength() default 0;
    int minLength() default 0;
    String name() default "";
    int padding() default 0;
}

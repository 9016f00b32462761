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
public @interface MtypeEntityTag {
    Class<?> codec() default Void.class;
    int fixedLength() default 0;
    int length() default 0;
    String name() default "";
    /**
     * Named order where the other field annotations say index; it defaults to 0.
     */
    int order() default 0;
}

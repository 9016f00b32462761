/*
 * PacketCodec reads b as the wire order, d and e as the maximum and minimum length, and h as the
 * codec; a is never queried for fields.
 */
package com.newland.mtypex.c;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field of a command or response, with its order and length and codec, under the
 * names this dialect uses; read by {@link com.newland.mtypex.PacketCodec}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface j {
    String a() default "";
    int b() default 0;
    int d() default 0;
    int e() default 0;
    Class<?> h() default Void.class;
}

package com.newland.mtypex.packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandPacket {
    byte[] commandCode() default {};
    Class<?> responseClass() default Void.class;
}

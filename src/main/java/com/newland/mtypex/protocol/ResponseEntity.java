package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a response class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseEntity {
}

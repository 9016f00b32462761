/*
 * Marks a field with the EMV tag it carries. RUNTIME retention lets the tag be read by reflection,
 * and a field whose tag is left unset reads as 0.
 */
package com.newland.mtype.module.common.emv;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The EMV tag of a data set field.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EmvTagDefined {
    int tag() default 0;
}

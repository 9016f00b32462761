/*
 * Holds no instance data, so ObjectMapperUtil writes it as {}.
 */
package com.raltevan.sdk.vo;

import java.io.Serializable;

/**
 * Value object sent to the payment server as JSON.
 */
public class RKI_Checkvo implements Serializable {

	public static final long serialVersionUID = 1L;
}

/*
 * Adds only Serializable to its subclasses and carries no properties itself.
 */
package com.raltevan.sdk.vo;

import java.io.Serializable;

/**
 * Base of the value objects exchanged with the payment server.
 */
public class BaseVO implements Serializable {

	public static final long serialVersionUID = 1L;
}

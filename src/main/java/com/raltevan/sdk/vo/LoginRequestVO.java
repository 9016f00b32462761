/*
 * Declares no properties, so ObjectMapperUtil writes it as {}.
 */
package com.raltevan.sdk.vo;

/**
 * Value object sent to the payment server as JSON.
 */
public class LoginRequestVO extends BaseVO {

	public static final long serialVersionUID = 1L;
}

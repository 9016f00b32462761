/*
 * Adds no fields, so it is written and read exactly like a Transaction; only its class tells a
 * fallback apart.
 */
package com.raltevan.sdk.vo.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A transaction sent again as fallback.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FallbackTransaction extends Transaction {

	public static final long serialVersionUID = 1L;
}

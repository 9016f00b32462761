package com.raltevan.sdk.interfaces;

/**
 * Marker shared by the SDK's payment classes; none of its implementers reads a member of it.
 */
public interface PaymentTransactionConstants {
}

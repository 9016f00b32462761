package com.newland.mtype.module.common.emv.level2;

/**
 * The card holder's identity document a certificate check asks about.
 */
public class EmvCardholderCertType {
}

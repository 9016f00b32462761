/*
 * MAC algorithms that calcMac takes, including an SM4 variant.
 */
package com.newland.mtype.module.common.pin;

/**
 * MAC algorithms.
 */
public enum MacAlgorithm {
	MAC_X99, MAC_X919, MAC_ECB, MAC_9606, SM4
}

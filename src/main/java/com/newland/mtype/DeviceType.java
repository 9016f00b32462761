/*
 * Terminal models known to the SDK; UNKNOWN stands for a model that no other constant names.
 */
package com.newland.mtype;

/**
 * Terminal models.
 */
public enum DeviceType {
	ME11, ME30, ME30C, ME30S, ME31, ME31_NEW, IM81, UNKNOWN
}
